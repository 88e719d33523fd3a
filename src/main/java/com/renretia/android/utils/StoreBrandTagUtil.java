/*
 * Matches text typed into an autocomplete field against a list of beans by name, ignoring case,
 * but only when the given tag is empty. One shared instance is created on the first getInstance()
 * call and reused after that.
 */
package com.renretia.android.utils;

import android.text.TextUtils;
import android.widget.AutoCompleteTextView;

import com.renretia.android.pojo.BrandColorMerchantBean;

import java.util.ArrayList;

public class StoreBrandTagUtil {
public static StoreBrandTagUtil instance;
	
	public static StoreBrandTagUtil getInstance(){
		if(instance==null){
			instance = new StoreBrandTagUtil();
		}
		return instance;
	}
	
	/**
	 * Returns the typed text, replaced by the first matching bean's own spelling. Typing "red"
	 * with a bean named "Red" returns "Red". A non-empty tag, or no match, returns the text
	 * unchanged.
	 */
	public String  checkIfBrandStoreColorExist(AutoCompleteTextView tv,ArrayList<BrandColorMerchantBean> beanList,String tag){
		
		String message = tv.getText().toString();
		if(TextUtils.isEmpty(tag)){
			if(!TextUtils.isEmpty(message)){
				for(int j=0;j<beanList.size();j++){
					if(message.equalsIgnoreCase(beanList.get(j).getName())){
						message =  beanList.get(j).getName();
						break;
					}
				}
			}
		}
		
		return message;
	}	
	
	
	public BrandColorMerchantBean checkIfTagExist(AutoCompleteTextView tv,ArrayList<BrandColorMerchantBean> beanList,String tag){
		String message = "";
	
		// A leading "#" is dropped before matching, so "#red" finds a bean named "Red". A lone "#"
		// leaves nothing to match and falls through to the placeholder.
		if(tv.getText().toString().startsWith("#")){
			message = tv.getText().toString().substring(1,tv.getText().toString().length());
		}
		else{
			message = tv.getText().toString();
		}
		if(TextUtils.isEmpty(tag)){
			if(!TextUtils.isEmpty(message)){
				for(int j=0;j<beanList.size();j++){
					if(message.equalsIgnoreCase(beanList.get(j).getName())){
						return beanList.get(j);
					}
					
				}
			}
		}
		
		// no match: return an empty placeholder bean
		BrandColorMerchantBean bean = new BrandColorMerchantBean();
		bean.setName("");
		bean.setId(-1);
		return bean;
	}	
	
}
