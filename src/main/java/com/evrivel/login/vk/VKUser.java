/*
 * One VK profile from users.get, as Gson reads it.
 */
package com.evrivel.login.vk;

import com.google.gson.annotations.SerializedName;

public class VKUser {
    public int id;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("photo_200")
    public String photo;
}
