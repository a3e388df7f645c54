/*
 * Static wrappers for the photo-wall server endpoints. Each one builds an HttpParams form, mostly
 * of strings, and posts it asynchronously to a fixed URL. The result arrives only through the
 * given HttpCallback, and no method returns a value or inspects the response. The URLs are joined
 * to ServerConfig.baseUrlWithSlash when the class is initialised, so later changes to that base do
 * not reach them.
 */
package com.valleren.zq.photoswall;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.http.RequestParams;

import java.util.ArrayList;

public class PhotosWallApi {
    public static final String CREATE_ALBUM_URL = ServerConfig.baseUrlWithSlash + "album/createAlbum";

    public static final String GET_ALBUM_LIST_URL = ServerConfig.baseUrlWithSlash + "album/getAlbumList";

    public static final String ADD_PICTURE_URL = ServerConfig.baseUrlWithSlash + "album/addPicture";

    public static final String GET_PIC_LIST_URL = ServerConfig.baseUrlWithSlash + "album/getPicList";

    public static final String GET_ROOM_PIC_DYNAMIC_URL = ServerConfig.baseUrlWithSlash + "album/getRoomPicDynamic";

    public static final String DELETE_DYNAMIC_URL = ServerConfig.baseUrlWithSlash + "album/deleteDynamic";

    public static final String UPDATE_ALBUM_URL = ServerConfig.baseUrlWithSlash + "album/updateAlbum";

    public static final String DELETE_ALBUM_URL = ServerConfig.baseUrlWithSlash + "album/deleteAlbum";

    public static final String DELETE_PICS_URL = ServerConfig.baseUrlWithSlash + "album/deletePics";

    /**
     * Numeric ids are sent as their decimal strings.
     */
    public static void fetchAlbumList(long roomId, HttpCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.putString("roomId", roomId + "");
        HttpRequest.postAsync(GET_ALBUM_LIST_URL, (RequestParams) httpParams, callback);
    }

    public static void deletePhotos(long albumId, ArrayList<Photo> selectedList, HttpCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.putString("albumId", albumId + "");
        // Ids are joined with commas and the trailing comma is cut off, so photo ids 7 and 9 give
        // "7,9". An empty list makes the substring call throw. The exception is caught, ids stays
        // "", and the request still goes out with an empty ids field. A null list ends the same
        // way.
        String ids = "";
        try {
            for (int i = 0; i < selectedList.size(); i++) {
                ids += selectedList.get(i).getId() + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpParams.putString("ids", ids);

        HttpRequest.postAsync(DELETE_PICS_URL, httpParams, callback);

    }

    public static void createAlbum(PhotosWallAlbum album, HttpCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.putString("roomId", album.getRoomId() + "");
        httpParams.putString("name", album.getName());
        httpParams.putString("des", album.getDesc());

        HttpRequest.postAsync(CREATE_ALBUM_URL, (RequestParams) httpParams, callback);
    }

    public static void addPictures(String medialist, long albumId, HttpCallback callback) {
        HttpParams httpParams = new HttpParams();
        // medialist is forwarded in whatever format the caller built it; a null turns into the
        // text "null" through string concatenation.
        httpParams.putString("medialist", medialist + "");
        httpParams.putString("albumId", "" + albumId);
        httpParams.putInt("sendDynFlag", 2);
        HttpRequest.postAsync(ADD_PICTURE_URL, (RequestParams) httpParams, callback);
    }

    public static void fetchRoomDynamics(long roomId, HttpCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.putString("roomId", roomId + "");
        HttpRequest.postAsync(GET_ROOM_PIC_DYNAMIC_URL, (RequestParams) httpParams, callback);
    }

    /**
     * A null album sends nothing, so the callback is never invoked; updateAlbum behaves the same
     * way.
     */
    public static void deleteAlbum(PhotosWallAlbum album, HttpCallback callback) {
        if (album != null) {
            HttpParams httpParams = new HttpParams();
            httpParams.putString("albumId", album.getAlbumID() + "");
            HttpRequest.postAsync(DELETE_ALBUM_URL, (RequestParams) httpParams, callback);
        }
    }

    public static void fetchPhotos(long albumId, HttpCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.putString("albumId", albumId + "");
        HttpRequest.postAsync(GET_PIC_LIST_URL, (RequestParams) httpParams, callback);
    }

    /**
     * Sends the album id together with the album's current name and description.
     */
    public static void updateAlbum(PhotosWallAlbum album, HttpCallback callback) {
        if (album != null) {
            HttpParams httpParams = new HttpParams();
            httpParams.putString("albumId", album.getAlbumID() + "");
            httpParams.putString("name", album.getName());
            httpParams.putString("des", album.getDes());
            HttpRequest.postAsync(UPDATE_ALBUM_URL, (RequestParams) httpParams, callback);
        }
    }
}
