package com.renretia.android.callbacks;

/**
 * Receives the chat socket's messages and attachments.
 */
public interface SocketListner {
    void onReceiveMessage(String message);

    void onMessageSent(String message);

    void onImageReceived(String response);

    void onImageSend(String response, String chatId);
}
