// Stand-in for the store server (its native API): answers guest and user sessions, the supported
// countries, the encrypted password, the top categories, the products of a category, product
// details, a word search, related and recommended products and ratings from the account,
// countries, categories, products and ratings a test gives it. It is signed out unless a test
// signs an account in, and it sells nothing: its products carry no entitlement (unpaid) and a
// signed-in account owns no content.
package com.sonyericsson.video.vuplugin.testserver;

import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.tlv.Tag;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreServer implements StandInServer.Handler {

    /** Inner tags of the country and category lists. */
    static final int COUNTRY_CODE_TLV = 0x006c;
    static final int CATEGORY_ID_TLV = 0x006d;

    private static final int TYPE_FILM = 1;
    private static final int PRODUCT_TYPE_VIDEO = 2;

    private final List<String> mCountries = new CopyOnWriteArrayList<String>();
    private final List<String> mCategories = new CopyOnWriteArrayList<String>();
    private final Map<String, List<String>> mCategoryProducts =
            new ConcurrentHashMap<String, List<String>>();
    private final Map<String, String[]> mProducts = new ConcurrentSkipListMap<String, String[]>();
    private final Map<String, List<Integer>> mRatings =
            new ConcurrentHashMap<String, List<Integer>>();
    private volatile String mUser;
    private volatile String mPassword;

    public void addCountry(String country) {
        mCountries.add(country);
    }

    public void addCategory(String categoryId, String... productIds) {
        mCategories.add(categoryId);
        mCategoryProducts.put(categoryId, List.of(productIds));
    }

    public void addProduct(String productId, String name, String description, String genre) {
        mProducts.put(productId, new String[] {name, description, genre});
    }

    /**
     * A user's rating of a product; the store answers the average of them.
     */
    public void rate(String productId, int stars) {
        mRatings.computeIfAbsent(productId, id -> new CopyOnWriteArrayList<Integer>()).add(stars);
    }

    /**
     * Lets this account sign in; until then every user session is refused.
     */
    public void signIn(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    @Override
    public StandInServer.Response answer(String method, URI uri, Map<String, String> headers,
            byte[] body) {
        String path = uri.getPath();
        if (!path.startsWith("/native/")) {
            return null;
        }
        Map<String, String> params = parseForm(new String(body, StandardCharsets.UTF_8));
        String action = path.substring(path.lastIndexOf('/') + 1);
        String cookie = headers.get("cookie");
        boolean signedIn = mUser != null && cookie != null && cookie.contains("session=" + mUser);
        if ("crGuestSess.action".equals(action)) {
            return reply(NativeServerSpec.OK, new byte[0]);
        } else if ("crSess.action".equals(action)) {
            if (mUser == null || !mUser.equals(params.get("username"))
                    || !mPassword.equals(params.get("password"))) {
                return reply(NativeServerSpec.INVALID_LOGIN, new byte[0]);
            }
            return reply(NativeServerSpec.OK, new byte[0]).header("Set-Cookie", "session=" + mUser);
        } else if ("getCountries.action".equals(action)) {
            return reply(NativeServerSpec.OK, list(COUNTRY_CODE_TLV, mCountries));
        } else if ("getEpw.action".equals(action)) {
            return signedIn ? reply(NativeServerSpec.OK, tlv(Tag.ENCRYPED_PASSWORD_TLV.getValue(),
                    UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)))
                    : reply(NativeServerSpec.SESSION_EXPIRED, new byte[0]);
        } else if ("getCat.action".equals(action)
                && mCategoryProducts.containsKey(params.get("categoryId"))) {
            return reply(NativeServerSpec.OK, products(page(
                    mCategoryProducts.get(params.get("categoryId")), params)));
        } else if ("getCat.action".equals(action)) {
            return reply(NativeServerSpec.OK, list(CATEGORY_ID_TLV, page(mCategories, params)));
        } else if ("searchProds.action".equals(action)) {
            return reply(NativeServerSpec.OK, products(page(search(params.get("queryValue")),
                    params)));
        } else if ("recomProds.action".equals(action)) {
            return reply(NativeServerSpec.OK, products(page(related(params.get("productIds")),
                    params)));
        } else if ("getRating.action".equals(action)
                && mRatings.containsKey(params.get("productId"))) {
            return reply(NativeServerSpec.OK, string(Tag.RATING_SCORE_TLV, String.valueOf(
                    mRatings.get(params.get("productId")).stream().mapToInt(i -> i).average()
                    .getAsDouble())));
        } else if ("getDrm.action".equals(action)) {
            // The signed-in account owns nothing: no content info follows.
            return signedIn ? reply(NativeServerSpec.OK, new byte[0])
                    : reply(NativeServerSpec.SESSION_EXPIRED, new byte[0]);
        } else if ("getProd.action".equals(action)
                && mProducts.containsKey(params.get("productId"))) {
            return reply(NativeServerSpec.OK, product(params.get("productId")));
        }
        return reply(NativeServerSpec.SERVER_ERROR, new byte[0]);
    }

    /**
     * @return the products whose name or description holds the word, in any case.
     */
    private List<String> search(String word) {
        List<String> found = new ArrayList<String>();
        for (Map.Entry<String, String[]> product : mProducts.entrySet()) {
            if ((product.getValue()[0] + " " + product.getValue()[1]).toLowerCase(Locale.ROOT)
                    .contains(word.toLowerCase(Locale.ROOT))) {
                found.add(product.getKey());
            }
        }
        return found;
    }

    /**
     * @return every product, or for a product the others of its genre.
     */
    private List<String> related(String productId) {
        List<String> found = new ArrayList<String>();
        for (Map.Entry<String, String[]> product : mProducts.entrySet()) {
            if (productId == null || (!productId.equals(product.getKey())
                    && mProducts.containsKey(productId)
                    && mProducts.get(productId)[2].equals(product.getValue()[2]))) {
                found.add(product.getKey());
            }
        }
        return found;
    }

    /**
     * @return the part of the ids from startPosition, at most maxCountOfResults of them.
     */
    private static List<String> page(List<String> ids, Map<String, String> params) {
        int start = Math.min(ids.size(), Integer.parseInt(params.get("startPosition")));
        return ids.subList(start, Math.min(ids.size(),
                start + Integer.parseInt(params.get("maxCountOfResults"))));
    }

    /**
     * @return a list of the products' thin infos.
     */
    private byte[] products(List<String> productIds) {
        List<byte[]> infos = new ArrayList<byte[]>();
        for (String productId : productIds) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[] {0, 0, 0, PRODUCT_TYPE_VIDEO});
            out.writeBytes(tlv(Tag.VIDEO_PRODUCT_THIN_INFO_TLV.getValue(), head(productId)));
            infos.add(out.toByteArray());
        }
        return items(Tag.PRODUCT_THIN_INFO_TLV.getValue(), infos);
    }

    /**
     * @return what the thin and the full info of a product begin with: year, type, id and name.
     */
    private byte[] head(String productId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0, 0, 0, 0, 0, 0, 0, TYPE_FILM});
        out.writeBytes(string(Tag.PRODUCT_ID_TLV, productId));
        out.writeBytes(string(Tag.PRODUCT_NAME_TLV, mProducts.get(productId)[0]));
        return out.toByteArray();
    }

    private byte[] product(String productId) {
        String[] product = mProducts.get(productId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head(productId));
        out.writeBytes(string(Tag.PRODUCT_LONG_DESCRIPTION_TLV, product[1]));
        out.writeBytes(list(Tag.GENRE_TLV.getValue(), List.of(product[2])));
        // No SKU, cast or crew: nothing is for sale to this device.
        out.writeBytes(list(Tag.VIDEO_SKU_INFO_TLV.getValue(), List.<String>of()));
        out.writeBytes(list(Tag.CAST_TLV.getValue(), List.<String>of()));
        out.writeBytes(list(Tag.CREW_TLV.getValue(), List.<String>of()));
        return tlv(Tag.VIDEO_PRODUCT_INFO_TLV.getValue(), out.toByteArray());
    }

    private static byte[] string(Tag tag, String value) {
        return tlv(tag.getValue(), value.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] list(int innerTag, List<String> values) {
        return items(innerTag, values.stream().map(
                value -> value.getBytes(StandardCharsets.UTF_8)).toList());
    }

    private static byte[] items(int innerTag, List<byte[]> values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(uint16(innerTag));
        out.writeBytes(uint16(values.size()));
        for (byte[] value : values) {
            out.writeBytes(tlv(innerTag, value));
        }
        return tlv(Tag.LIST.getValue(), out.toByteArray());
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(uint16(tag));
        out.writeBytes(uint16(value.length));
        out.writeBytes(value);
        return out.toByteArray();
    }

    private static byte[] uint16(int value) {
        return new byte[] {(byte)(value >> 8), (byte)value};
    }

    /**
     * A native answer: a four-byte header (status, total length) and the TLV body.
     */
    private static StandInServer.Response reply(NativeServerSpec status, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(status.getCode());
        out.writeBytes(uint16(body.length + 4));
        out.writeBytes(body);
        return new StandInServer.Response(200, out.toByteArray());
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
