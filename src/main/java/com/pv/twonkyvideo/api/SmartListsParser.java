/*
 * Turns a response listing many smart lists into one cursor row per entry of the required
 * "smartlistList" array. The response's recordCount is stored as the "totalHits" extra and is also
 * repeated in every row. Each entry's values are collected in instance fields, written as a row
 * and then cleared, so nothing carries over to the next entry. Seed values, weights and ids are
 * URL-encoded and joined by commas. Image fields come from the leading image entries that are not
 * marked non-primary.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmartListsParser extends BaseResponseParser {
    /**
     * Column order must match the order of the add calls in parse; recordCount sits between the
     * image columns and the seed columns.
     */
    private static final String[] columns5 = new String[] { "_id", "description", "name", "itemTypeId", "image", "imageHeight", "imageWidth",
            "imageSourceType", "recordCount", "seeds", "seedWeights", "seedIds", "applicationId", "userId" };
    /**
     * These fields are scratch space for the entry being parsed. parse clears them before the loop
     * and after each row, so their values have no meaning between calls.
     */
    private JSONObject json;
    private String description;
    private String id;
    private String name;
    private String itemTypeId;
    private String image;
    private String imageHeight;
    private String imageWidth;
    private String imageSourceType;
    private Object type;
    private String applicationId;
    private String userId;

    public SmartListsParser() {
        setColumns(columns5);
        setCursor(new MatrixCursor(columns5));
    }

    @Override
    public final boolean canLoadMore() {
        return true;
    }

    @Override
    public final void parse(String input) throws MFServerException, JSONException {
        this.json = new JSONObject(input);
        checkStatus(this.json);

        // getString throws JSONException when recordCount is missing, before any row or extra is
        // written.
        String recordCount = json.getString("recordCount");
        description = "";
        id = "";
        name = "";
        itemTypeId = "";
        image = "";
        imageHeight = "";
        imageWidth = "";
        imageSourceType = "";
        applicationId = "";
        userId = "";
        type = null;

        JSONArray jpartyList = json.getJSONArray("smartlistList");
        // The extra is set before the loop, so it is present even when the list is empty.
        putExtraString("totalHits", recordCount);
        for (int i = 0; i < jpartyList.length(); i++) {
            JSONObject jparty = jpartyList.getJSONObject(i);
            // Every entry needs a "type" key. A missing one makes getString throw, ending the
            // parse with the earlier rows already in the cursor. The type's value is not compared
            // to anything here.
            type = jparty.getString("type");
            if (type != null) {
                description = jparty.optString("description");
                id = jparty.optString("id");
                name = jparty.optString("name");
                itemTypeId = jparty.optString("itemTypeId");
                applicationId = jparty.optString("applicationId");
                userId = jparty.optString("userId");
                StringBuffer seeds = new StringBuffer();
                StringBuffer seedWeights = new StringBuffer();
                StringBuffer seedIds = new StringBuffer();
                JSONArray jseedList = jparty.optJSONArray("seedList");
                if (jseedList != null) {
                    for (int m = 0; m < jseedList.length(); m++) {
                        // The shared type field is reused for seeds and later for images. It is
                        // overwritten at each step, and the fields are reset after each row.
                        type = jseedList.getJSONObject(m).getString("type");
                        if (type != null && type.equals("seed")) {
                            // Uri.encode percent-encodes commas inside values, so the joined
                            // string still splits cleanly. A seed "rock,pop" becomes "rock%2Cpop".
                            seeds.append(Uri.encode((String)jseedList.getJSONObject(m).opt("seedValue")));
                            seeds.append(",");
                            seedWeights.append(Uri.encode((String)jseedList.getJSONObject(m).opt("seedWeight")));
                            seedWeights.append(",");
                            seedIds.append(Uri.encode((String)jseedList.getJSONObject(m).opt("id")));
                            seedIds.append(",");
                        }
                    }
                    // drop the trailing commas
                    if (seeds.length() > 0) {
                        seeds.deleteCharAt(seeds.length() - 1);
                        seedWeights.deleteCharAt(seedWeights.length() - 1);
                        seedIds.deleteCharAt(seedIds.length() - 1);
                    }
                }
                JSONArray jimageList = jparty.optJSONArray("imageList");
                if (jimageList != null) {
                    for (int n = 0; n < jimageList.length(); n++) {
                        JSONObject jimage = jimageList.getJSONObject(n);
                        type = jimage.getString("type");
                        if (type != null && type.equals("image")) {
                            // Unlike optString, getString throws when isPrimary is missing, so
                            // every image entry must carry it.
                            String isPrimary = jimage.getString("isPrimary");
                            if (isPrimary.equals("false")) {
                                // a non-primary image ends the search
                                break;
                            }
                            // Later qualifying images overwrite earlier ones until a non-primary
                            // entry stops the loop.
                            image = jimage.optString("source");
                            imageHeight = jimage.optString("height");
                            imageWidth = jimage.optString("width");
                            imageSourceType = jimage.optString("sourceType");
                        }
                    }
                }
                getCursor().newRow()
                        .add(id)
                        .add(description)
                        .add(name)
                        .add(itemTypeId)
                        .add(image)
                        .add(imageHeight)
                        .add(imageWidth)
                        .add(imageSourceType)
                        .add(recordCount)
                        .add(seeds)
                        .add(seedWeights)
                        .add(seedIds)
                        .add(applicationId)
                        .add(userId);
                // Clearing here matters most for the image fields. Without it, a list with no
                // usable image would show the previous list's image.
                description = "";
                id = "";
                name = "";
                itemTypeId = "";
                image = "";
                imageHeight = "";
                imageWidth = "";
                imageSourceType = "";
                type = null;
                applicationId = "";
                userId = "";
            }
        }
    }
}
