// Backend stand-in: files and outside web APIs. Uploaded pictures served back by URL, plain placeholder pictures
// (seeded avatars, products, the Facebook Graph picture), and Google Places autocomplete/details from data/places.json.
package backend;

import backend.Store.Place;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static backend.Json.obj;

final class Outside {
    private Outside() {
    }

    static void register(Http http) {
        http.on(null, "GET", "uploads/{}", r -> {
            byte[] data = r.store.files.get(r.args.get(0));
            if (data == null) {
                throw Http.failure(404, "No such file.");
            }
            return new Http.Bin("image/jpeg", data);
        });
        http.on(null, "GET", "placeholder/{}", r -> new Http.Bin("image/png", png(r.args.get(0))));
        // The Graph API serves the account's profile picture, but this stub returns a solid-colour
        // PNG made from the id.
        http.on("graph.facebook.com", "GET", "{}/picture", r -> new Http.Bin("image/png", png("facebook" + r.args.get(0))));
        String places = "maps.googleapis.com";
        // A missing input gives ZERO_RESULTS here, where Google Places answers INVALID_REQUEST.
        // Matching is only a case-insensitive substring test over the local place list.
        http.on(places, "GET", "maps/api/place/autocomplete/json", r -> {
            String input = r.p("input") == null ? "" : r.p("input").trim().toLowerCase();
            List<Object> predictions = new ArrayList<>();
            for (Place p : r.store.places) {
                if (!input.isEmpty() && p.description.toLowerCase().contains(input)) {
                    predictions.add(obj("description", p.description, "place_id", p.place_id));
                }
            }
            return obj("status", keyless(r) ? "REQUEST_DENIED" : predictions.isEmpty() ? "ZERO_RESULTS" : "OK",
                    "predictions", keyless(r) ? new ArrayList<>() : predictions);
        });
        http.on(places, "GET", "maps/api/place/details/json", r -> {
            for (Place p : r.store.places) {
                if (!keyless(r) && p.place_id.equals(r.p("placeid", "place_id"))) {
                    return obj("status", "OK", "result", obj("formatted_address", p.description,
                            "geometry", obj("location", obj("lat", p.lat, "lng", p.lng))));
                }
            }
            // A missing place id also ends here as NOT_FOUND, where Google Places answers
            // INVALID_REQUEST.
            return obj("status", keyless(r) ? "REQUEST_DENIED" : "NOT_FOUND");
        });
    }

    private static boolean keyless(Http.Req r) {
        return Accounts.empty(r.p("key"));
    }

    /** A 60x60 PNG of one solid colour taken from the name, so different things look different. */
    static byte[] png(String name) throws IOException {
        int size = 60, rgb = name.hashCode() & 0xffffff | 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
