package com.renretia.android.callbacks;

import com.renretia.android.pojo.ContactDetails;

/**
 * Sends an invitation SMS to a contact and reports back to the given list.
 */
public interface SmsSentListener {
    void sendSms(ContactDetails contact, int position, SmsNotifyListener smsNotifyListener);
}
