/*
 * Holds one update entry as received: a base id and stamp and two optional POI records.
 * FillPoisUpdateItem copies all four into a PoisUpdateItem the caller supplies.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiPoisUpdateItem {
    public Long baseServerId;
    public Integer baseServerStamp;
    public RestApiPoiData basePoi;
    
    public RestApiPoiData newPoi;
    
    public void FillPoisUpdateItem(PoisUpdateItem updateItem){
        updateItem.baseServerId=this.baseServerId;
        updateItem.baseServerStamp = this.baseServerStamp;
        
        // A null record stays null on the target; otherwise a new PoiData is created and filled,
        // so the target gets its own PoiData object rather than this one.
        if(this.basePoi==null)
            updateItem.basePoi = null;
        else{
            updateItem.basePoi = new PoiData();
            this.basePoi.FillPoiData(updateItem.basePoi);
        }
        
        if(this.newPoi==null)
            updateItem.newPoi = null;
        else{
            updateItem.newPoi = new PoiData();
            this.newPoi.FillPoiData(updateItem.newPoi);
        }
    }
}
