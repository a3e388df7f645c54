/*
 * Ties each runtime permission the app requests to a request code, its manifest permission string
 * and a Chinese message shown when the user denies it, and maps permission strings from a request
 * result back to these constants.
 */
package com.valleren.core.controller;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

public interface IPermissionEnum {
    enum PERMISSION{
        /**
         * Request codes are distinct powers of two, 1 through 64, so each constant owns a single
         * bit and several codes can be combined into one mask.
         */
        WRITE_EXTERNAL_STORAGE(1,Manifest.permission.WRITE_EXTERNAL_STORAGE,"如果您禁止“读写手机存储”权限，将无法获取本机中的图片。"),
        CAMERA(1<<1, Manifest.permission.CAMERA,"如果您禁止“相机”权限，摄像头将无法开启。"),
        RECORD_AUDIO(1<<2,Manifest.permission.RECORD_AUDIO,"如果您禁止“录音”权限，将无法进行语音聊天。"),
        READ_CONTACTS(1<<3,Manifest.permission.READ_CONTACTS,"如果您禁止“读取联系人”权限，将会影响体验。"),
        LOCATION(1<<4,Manifest.permission.ACCESS_FINE_LOCATION,"如果您禁止“定位”权限，将会影响社交体验。"),
        CALENDAR(1<<5,Manifest.permission.WRITE_CALENDAR,"如果您禁止“访问日历”权限，将无法使用提醒功能。"),
        READ_PHONE_STATE(1<<6,Manifest.permission.READ_PHONE_STATE,"如果您禁止“访问电话状态”权限，将无法获取到手机型号信息。");

        private PERMISSION(int requestCode, String menifestStr, String tipsWhenUserDeny){
            this.requestCode = requestCode;
            this.menifestStr = menifestStr;
            this.tipsWhenUserDeny = tipsWhenUserDeny;
        }

        public int getRequestCode(){
            return requestCode;
        }
        public String getMenifestStr(){
            return menifestStr;
        }
        public String getTipsWhenUserDeny(){
            return tipsWhenUserDeny;
        }

        int requestCode;
        String menifestStr;
        /**
         * Shared Chinese suffix asking the user to enable the permission in settings; no
         * constant's own message includes it.
         */
        static final String TAIL_MSG="请在设置中开启权限。";
        String tipsWhenUserDeny;



        /**
         * Returns matches in input order, keeping duplicates and skipping unknown strings: {CAMERA
         * string, unknown string, CAMERA string} yields [CAMERA, CAMERA]; when nothing matches it
         * returns null rather than an empty array.
         */
        static PERMISSION[] findTargetPermissions(String[] permissions){
            List<PERMISSION> results = new ArrayList<PERMISSION>();
            for(int i=0;i<permissions.length;i++){
                for(PERMISSION p:PERMISSION.values()){
                    if (p.menifestStr.equals(permissions[i])){
                        results.add(p);
                    }
                }
            }
            if (results.isEmpty()) return null;
            PERMISSION[] permissionArray = new PERMISSION[results.size()];
            for(int i=0;i<results.size();i++){
                permissionArray[i] = results.get(i);
            }
            return permissionArray;
        }
    }

}
