/*
 * A side-menu row that inflates the item_residemenu layout into itself and holds its icon, title,
 * menu label and two count views. Both constructors call initViews first, because every setter and
 * getter uses the views found there. The three-argument constructor sends its text to the title
 * when the icon id is nonzero and to the menu label when it is zero. Counts live only as view text
 * and are read back by parsing it.
 */
package com.renretia.android.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.android.R;

public class ResideMenuItem extends LinearLayout {
	
    private ImageView icon_profile;
    /** menu item  title */
    private TextView tv_title, tv_menuitems;
    /**
     * count is the view with id sale_count; msg_count is a second, separate counter.
     */
    private TextView count,msg_count;
    

    public ResideMenuItem(Context context) {
        super(context);
        initViews(context);
    }

    public ResideMenuItem(Context context, int iconId, String menutitle) {
        super(context);
        initViews(context);
        icon_profile.setImageResource(iconId);     
        setText(iconId, menutitle);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_residemenu, this);
        icon_profile = (ImageView) findViewById(R.id.icon_profile);
        msg_count = (TextView) findViewById(R.id.msg_count);
        tv_title = (TextView) findViewById(R.id.tv_title);
        count = (TextView) findViewById(R.id.sale_count);
        tv_menuitems = (TextView) findViewById(R.id.menuitems);

    }

    /**
     * Sets the message count's visibility together with the icon's.
     */
    public void setIconVisibility(int iconVisibility) {
        icon_profile.setVisibility(iconVisibility);
        msg_count.setVisibility(iconVisibility);
    }	
	
    public void setCountVisibility(int countVisibility) {
    	count.setVisibility(countVisibility);
    }
	
    public void setUserTitleTextViewVisibility(int titleVisibility) {
    	tv_title.setVisibility(titleVisibility);
    }	
	
    public void set_msg_count_visible(int titleVisibility) {
    	msg_count.setVisibility(titleVisibility);
    }	
	
    public void setMenuItemsVisibility(int menutitlevisible) {
    	tv_menuitems.setVisibility(menutitlevisible);
    }	
    
    public String getTv_title() {
        return tv_title.getText().toString();
    }    
    
    public String getMenuTitle() {
        return tv_menuitems.getText().toString();
    }    
    
    
    /**
     * A trailing plus is removed before parsing, so "99+" gives 99 and "5" gives 5.
     */
    public int getCount() {
    	String count_text = count.getText().toString();
    	if(count_text.endsWith("+")) {
    		return getCount(count_text.substring(0,count_text.lastIndexOf('+')));
    	}else {
    		return getCount(count_text);
    	}
    }
    
    /**
     * Parse failures, such as empty text or "abc", print the stack trace and return 0.
     */
    private int getCount(String _count) {
    	int count_ = 0;
		 try {
			 count_ = Integer.parseInt(_count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}    	
    	return count_;
    }
    
    /**
     * Writes the number as decimal text, so setCount(12) followed by getCount() returns 12.
     */
    public void setCount(int count_) {
    	try {
			count.setText(""+count_);
		} catch (Exception e) {			
			e.printStackTrace();
		}
    }
    
public void setCount(String count_) {
    	
    	try {
			count.setText(count_);
		} catch (Exception e) {			
			e.printStackTrace();
		}
    }
    public void setMsgCount(int count_) {
    	try {
			msg_count.setText(""+count_);
		} catch (Exception e) {			
			e.printStackTrace();
		}
    }
    
public void setMsgCount(String count) {
    	
    	try {
			msg_count.setText(count);
		} catch (Exception e) {			
			e.printStackTrace();
		}
    }
    /**
     * An icon id of 0 means no image, so the text goes to the menu label instead of the title.
     */
    private void setText(int iconId,String menutitle) {
    	if(iconId != 0) {
    		tv_title.setText(menutitle);
    	}else {
    		tv_menuitems.setText(menutitle);
    	}
    }
    
    public ImageView getUserProfileImageView() {
		return icon_profile;
	}
    
    /**
     * Writes the same view that getTv_title reads.
     */
    public void setUserName(String name) {
    	tv_title.setText(name);
    }
}
