package com.renretia.android.feed;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/** What other users do on the backend stand-in meanwhile, through its own paths (as their apps send it). */
final class Server {

    private Server() {
    }

    /**
     * A solo look (one brand) or, with two brands, an A/B comparison, posted as PostImageActivity posts it (asking the
     * inner circle); "brand/catalog id/search keyword" links a look to a product.
     */
    static JSONObject post(User author, String caption, String... brands) throws Exception {
        MultipartEntityBuilder form = MultipartEntityBuilder.create().addTextBody("post[caption]", caption)
                .addTextBody("post[post_type]", brands.length > 1 ? "1" : "0").addTextBody("post[comment_status]", "true")
                .addTextBody("my_circle_feedback", "true");
        for (int i = 0; i < brands.length; i++) {
            String[] look = brands[i].split("/");
            form.addTextBody("item_images[" + i + "]brand", look[0]);
            if (look.length > 1) {
                form.addTextBody("item_images[" + i + "][catalog_id]", look[1]);
                form.addTextBody("item_images[" + i + "]search_keyword", look[2]);
            }
            form.addBinaryBody(brands.length > 1 ? "item_images[" + i + "][image]" : "item_images[0]image[0]", ("jpg" + i).getBytes(),
                    ContentType.create("image/jpeg"), "jpg" + i + ".jpg");
        }
        if (brands.length > 1) {
            form.addBinaryBody("post[item_image_attributes][image]", "both".getBytes(), ContentType.create("image/jpeg"), "both.jpg");
        }
        return new JSONObject(Jobs.apiMultipart(author.token, "posts", form)).getJSONObject("post");
    }

    /** A user who has not given gender and birthday, signed up by e-mail; returns the login response. */
    static String signUp(String name, String email) throws Exception {
        return Jobs.api(null, "POST", "registrations", "{\"user\":{\"name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"password\":\"password1\"}}");
    }
}
