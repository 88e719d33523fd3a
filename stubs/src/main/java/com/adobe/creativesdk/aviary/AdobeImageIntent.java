// Stand-in for the Adobe image editor's AdobeImageIntent: the Intent that starts the editor (here AdobeImageEditorActivity) on a picture.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.filters.ToolLoaderFactory;

/**
 * Builds an Intent for the local AdobeImageEditorActivity, which reads only the picture and output
 * Uri and ignores the tool list.
 */
public class AdobeImageIntent {
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_TOOLS_LIST = "tools-list";

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, AdobeImageEditorActivity.class);
        }

        public Builder setData(Uri picture) {
            intent.setData(picture);
            return this;
        }

        public Builder withOutput(Uri output) {
            intent.putExtra(EXTRA_OUTPUT, output);
            return this;
        }

        public Builder withToolList(ToolLoaderFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int i = 0; i < tools.length; i++) {
                names[i] = tools[i].name();
            }
            intent.putExtra(EXTRA_TOOLS_LIST, names);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
