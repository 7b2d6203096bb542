/*
 * Keeps a list of key IDs for each app ID: putKeyIds adds lists, getKeyIds returns an immutable
 * snapshot and removeKeyId drops one ID, each method synchronized on the instance.
 */
package com.samsung.android.authfw.client.asm;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AppIdKeyIds{
    private Map<String, List<String>> mAppIdKeyIdsMap = new ConcurrentHashMap<String, List<String>>();

    public AppIdKeyIds(){}
    public AppIdKeyIds(String appId, List<String> keyIdList){
        // The caller's list is stored as given, not copied.
        mAppIdKeyIdsMap.put(appId, keyIdList);
    }

    /**
     * <UAC & ASM>
     * getKeyIds
     * make defensive copy with appId
     */
    public synchronized List<String> getKeyIds(String appId){
        if(mAppIdKeyIdsMap.containsKey(appId) == false){
            return Collections.emptyList();
        }else{
            // ImmutableList.copyOf rejects null elements, so stored lists must not hold nulls.
            return ImmutableList.copyOf(mAppIdKeyIdsMap.get(appId));
        }
    }
    /**
     * <UAC & ASM>
     * putKeyIds
     */
    public synchronized void putKeyIds(String appId, List<String> keyIdList){
        if(mAppIdKeyIdsMap.containsKey(appId) == false){
            // The caller's list object is kept as is, so later putKeyIds and removeKeyId calls
            // change it; it must support addAll and remove.
            mAppIdKeyIdsMap.put(appId, keyIdList);
        }else{
            mAppIdKeyIdsMap.get(appId).addAll(keyIdList);
        }
    }
    /**
     * <ASM>
     * If it is necessary to remove Key Id according to AppId.
     */
    public synchronized void removeKeyId(String appId, String keyId){
        if(mAppIdKeyIdsMap.containsKey(appId) == false){
            return;
        }else{
            mAppIdKeyIdsMap.get(appId).remove(keyId);
        }
    }
}
