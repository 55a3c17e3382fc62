/*
 * Parses the artists for an area into a top list and a map from initial letter to artists, reading
 * each letter's array from a list object. calculateMemSize reports 0 regardless of content.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistInArea extends BaseObject {
    private List<Artist> topArtistList = new ArrayList<Artist>();
    private Map<String,ArrayList<Artist>> charArtistMap = new HashMap<String, ArrayList<Artist>>();
    /**
     * Only these 26 uppercase keys are looked up in list; any other key there is ignored.
     */
    private String[] firstChars={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    @Override
    public long calculateMemSize() {
        return 0;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        if(jsonObj == null){
            return;
        }
        // isNull is true for both a missing key and JSON null, so in either case topArtistList
        // keeps its empty default.
        if(!jsonObj.isNull("topList")){
            JSONArray topEle = jsonObj.optJSONArray("topList");
            List<Artist> list = new JSONHelper<Artist>().parseJSONArray(topEle, new Artist());
            topArtistList = list;
        }

        if(!jsonObj.isNull("list")){
            JSONObject charEle = jsonObj.optJSONObject("list");

            for(int i=0;i<firstChars.length;i++){
                JSONArray arr = charEle.optJSONArray(firstChars[i]);
                List<Artist> list = new JSONHelper<Artist>().parseJSONArray(arr, new Artist());
                // Letters with no array or no parsed artists get no map entry, so callers see only
                // letters that have artists.
                if(list == null || list.size() == 0)continue;
                charArtistMap.put( firstChars[i], (ArrayList<Artist>) list);
            }
        }


    }

    public List<Artist> getTopArtistList() {
        return topArtistList;
    }

    public Map<String, ArrayList<Artist>> getCharArtistList() {
        return charArtistMap;
    }
}
