// Stand-in for the Adobe image editor's ToolLoaderFactory: the editing tools the app offers.
package com.adobe.creativesdk.aviary.internal.filters;

public class ToolLoaderFactory {

    public enum Tools {
        BLEMISH, BLUR, COLOR, DRAW, EFFECTS, ENHANCE, FOCUS, FRAMES, LIGHTING, MEME, OVERLAYS, SPLASH, TEXT, VIGNETTE, WHITEN
    }
}
