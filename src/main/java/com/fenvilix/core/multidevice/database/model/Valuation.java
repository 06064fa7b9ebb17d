/*
 * Database row holding a valuation as raw JSON in data. getData parses it lazily through Gson into
 * a cached ValuationDTO, and setData writes the DTO back as JSON so both forms match.
 */
package com.fenvilix.core.multidevice.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.ValuationDTO;

import java.io.Serializable;

public class Valuation implements Serializable {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("tagCode")
    public String tagCode;

    @Expose
    @SerializedName("data")
    public String data;

    ValuationDTO _data;

    public ValuationDTO getData(){
        // The parse runs once. While the cache is set, later direct changes to the data field are
        // not seen.
        if(_data == null){
            _data = GsonProvider.getGson().fromJson(data, ValuationDTO.class);
        }
        return _data;
    }

    public void setData(ValuationDTO value){
        _data = value;
        data = GsonProvider.getGson().toJson(_data);
    }
}
