/*
 * Turns a response describing a single smart list into one row of the MatrixCursor that the
 * constructor creates. parse first passes the whole response to the inherited checkStatus, then
 * reads the required "smartlist" object. Its seed entries are joined into three comma-separated
 * strings, and its image fields are taken from the leading image entries that are not marked
 * non-primary. All of these values are added as one row, in the same order as the column array.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartListParser extends BaseResponseParser {
    private static String tag = SmartListParser.class.getSimpleName();
    /**
     * The order of these names must match the order of the add calls at the end of parse, because
     * MatrixCursor fills columns by position.
     */
    private static final String[] columns3 = new String[] { "_id", "description", "name", "itemTypeId", "image", "imageHeight", "imageWidth", "imageSourceType", "seeds", "seedWeights", "seedIds" };
    /**
     * Holds the most recently parsed response.
     */
    private JSONObject json;

    public SmartListParser() {
        setColumns(columns3);
        setCursor(new MatrixCursor(columns3));
    }

    @Override
    public final boolean canLoadMore() {
        // Returns true whatever the parsed content was.
        return true;
    }

    @Override
    public final void parse(String input) throws MFServerException, JSONException {
        this.json = new JSONObject(input);

        checkStatus(this.json);

        // Every field starts empty, so a part missing from the response gives an empty cell
        // instead of a null.
        String id = "";
        String name = "";
        String description = "";
        String image = "";
        String imageHeight = "";
        String imageWidth = "";
        String imageSourceType = "";
        StringBuffer seeds = new StringBuffer();
        StringBuffer seedWeights = new StringBuffer();
        StringBuffer seedIds = new StringBuffer();

        // getJSONObject throws JSONException when "smartlist" is absent, so parse stops before any
        // row is added.
        JSONObject jsmartlist = json.getJSONObject("smartlist");

        id = jsmartlist.optString("id");
        name = jsmartlist.optString("name");
        description = jsmartlist.optString("description");
        JSONArray jseedList = jsmartlist.optJSONArray("seedList");
        if (jseedList != null) {
            for (int i = 0; i < jseedList.length(); i++) {
                JSONObject jseed = jseedList.getJSONObject(i);
                String type = jseed.optString("type");
                if (type != null && type.equals("seed")) {
                    // Values are URL-decoded and comma-joined in the same iteration as their
                    // weight and id, so the three columns line up by position. For seeds "a" and
                    // "b" with weights "1" and "2", the columns read "a,b" and "1,2". A comma
                    // inside a value is kept as %2C, so it does not split the column.
                    seeds.append(String.valueOf(Uri.decode((String)jseedList.optJSONObject(i).opt("seedValue"))).replace(",", "%2C"));
                    seeds.append(",");
                    // Unlike seedValue, the weight and id use get, which throws JSONException when
                    // the key is missing and aborts the whole parse.
                    seedWeights.append((String)jseedList.optJSONObject(i).get("seedWeight"));
                    seedWeights.append(",");
                    seedIds.append((String)jseedList.optJSONObject(i).get("id"));
                    seedIds.append(",");
                }
            }
            // Drops the trailing comma; seeds and seedIds grow in the same iteration, so one
            // length check covers both.
            if (seeds.length() > 0) {
                seeds.deleteCharAt(seeds.length() - 1);
                seedIds.deleteCharAt(seedIds.length() - 1);
            }
            if (seedWeights.length() > 0) {
                seedWeights.deleteCharAt(seedWeights.length() - 1);
            }
        }

        JSONArray jimageList = jsmartlist.optJSONArray("imageList");
        if (jimageList != null) {
            for (int i = 0; i < jimageList.length(); i++) {
                JSONObject jimage = jimageList.getJSONObject(i);
                String type = jimage.optString("type");
                if (type != null && type.equals("image")) {
                    String isPrimary = jimage.optString("isPrimary");
                    // optString returns an empty string when isPrimary is absent, so only an
                    // explicit "false" stops the loop. Entries of other types are skipped without
                    // stopping it.
                    if (isPrimary.equals("false")) {
                        // a non-primary image ends the search
                        break;
                    }
                    // Later qualifying images overwrite earlier ones: for primary A, primary B,
                    // then non-primary C, B's fields are kept.
                    image = jimage.optString("source");
                    imageHeight = jimage.optString("height");
                    imageWidth = jimage.optString("width");
                    imageSourceType = jimage.optString("sourceType");
                }
            }
        }
        // The itemTypeId cell is always empty here. The three StringBuffers are added as objects,
        // not as Strings.
        getCursor().newRow()
                .add(id)
                .add(description)
                .add(name)
                .add("")
                .add(image)
                .add(imageHeight)
                .add(imageWidth)
                .add(imageSourceType)
                .add(seeds)
                .add(seedWeights)
                .add(seedIds);
    }
}
