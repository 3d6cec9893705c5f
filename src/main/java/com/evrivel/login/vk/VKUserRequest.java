/*
 * Builds VK users.get requests for one id or a list of ids, asking for the photo_200 field, and
 * parses each element of the response array into a VKUser with Gson.
 */
package com.evrivel.login.vk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKUserRequest extends VKRequest<JSONObject> {

    public VKUserRequest(String method){
        super(method);
    }

    public VKUserRequest(ArrayList<Integer> listId){
        super("users.get");
        if (!listId.isEmpty()) {
            // A list of 1 and 2 is sent as "1,2"; an empty list omits user_ids entirely.
            addParam("user_ids", TextUtils.join(",", listId));
        }
        addParam("fields", "photo_200");
    }

    public VKUserRequest(Integer id){
        super("users.get");
        addParam("user_ids", id.toString());

        addParam("fields", "photo_200");
    }


    @Override
    public JSONObject parse(JSONObject r) throws Exception {
        // A body without a "response" array makes getJSONArray throw, and the exception propagates
        // out of parse.
        JSONArray users = r.getJSONArray("response");

        ArrayList<VKUser> userList = new ArrayList<>();
        for(int i = 0; i< users.length(); i++){
            VKUser user = new Gson().fromJson(users.get(i).toString(), VKUser.class);
            userList.add(user);

        }
        return super.parse(r);
    }
}
