/*
 * Runs a two-way synchronization of points of interest between the local store and the server.
 * DoSync fetches a server tick and account limits, then sends local deletions, then uploads
 * locally changed points. If the server reports changes, it downloads them, and it finally
 * reconciles the point counts on both sides. Every batch of server traffic is split into packages
 * of packageSize items, and UpdatePOIsFromServer is the shared download path. The last sync tick
 * in preferences links one run to the next: it is advanced only after every step succeeds, and
 * ClearServerSync resets it together with the stored server ids and stamps.
 */
package com.teltavo.poipocket.sync;

import android.content.Context;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.DeletedPoiInfo;
import com.teltavo.poipocket.bo.DeviceIdManager;
import com.teltavo.poipocket.bo.ManagerDeletedPoi;
import com.teltavo.poipocket.bo.ManagerPOIcount;
import com.teltavo.poipocket.bo.ManagerPoi;
import com.teltavo.poipocket.serverapi.AccountInfoResult;
import com.teltavo.poipocket.serverapi.BaseResult;
import com.teltavo.poipocket.serverapi.ChangedPoisResult;
import com.teltavo.poipocket.serverapi.PoiData;
import com.teltavo.poipocket.serverapi.PoiInfoList;
import com.teltavo.poipocket.serverapi.PoiListCompareResult;
import com.teltavo.poipocket.serverapi.PoisCountResult;
import com.teltavo.poipocket.serverapi.PoisDeleteResult;
import com.teltavo.poipocket.serverapi.PoisResult;
import com.teltavo.poipocket.serverapi.PoisUpdateResult;
import com.teltavo.poipocket.serverapi.ServerAPImanager;
import com.teltavo.poipocket.serverapi.TickResult;

import java.util.ArrayList;

//Manager pro synchronizaci bodu se serverem
public class SyncManager
{
	/**
	 * Maximum number of items sent or requested in one server call; each batching loop below
	 * derives its package count from this value.
	 */
	private final int packageSize = 50;

	//konstruktor
	public SyncManager()
	{
	}

	//akual sync
	public BaseResult DoSync(Context context)
	{
		BO_Poi poi;

		AppEnvironment.Log("********************Synchronization start");

		// Sync refuses to start until the environment reports it is initialized, and at that point
		// nothing has been sent to the server yet.
		if(AppEnvironment.getInstance().IsInit() == false)
			return new BaseResult("Neni inicializovany environment");

		//zjistime cas posledni synchronizace
		long lastTick = AppEnvironment.getInstance().getPreferences().getLastSyncTick();

		// The tick reply supplies the new server tick, the server's point count and bonus, an
		// account info stamp and a flag saying whether the server has changes. lastTick is kept
		// because ChangedPois later asks for the changes made since it.
		TickResult tickResult = ServerAPImanager.getServerAPI().GetTick(AppEnvironment.getInstance().getAuthentication(),
				lastTick, ManagerPOIcount.GetDeviceMaxPoiCount(), ManagerPOIcount.GetDeviceMaxPoiSource(),
                DeviceIdManager.getDeviceId(context));

		if(tickResult.IsOk)
		{
			// newTick is written to preferences only at the very end, so a failure in any later
			// step leaves lastTick unchanged and the next run starts again from the same point.
			long newTick = tickResult.Tick;

		    if(tickResult.ServerPoiBonus != ManagerPOIcount.getServerPOIBonus())
		    {
		        ManagerPOIcount.setServerPOIBonus(tickResult.ServerPoiBonus);
		    }
		    
		    // If the server already holds more points than the device limit allows, sync stops
		    // before anything is sent or changed. The message shows the server count and the
		    // device limit.
		    if(tickResult.ServerPoiCount > ManagerPOIcount.getFinalMaxPoiCount())
		    {
		        return new BaseResult(context.getResources().getString(R.string.Sync_LowPOIcount, tickResult.ServerPoiCount, ManagerPOIcount.GetDeviceMaxPoiCount()));
		    }
		    
			//pokud se zmenily udaje o uzivateli, tak si je musime ulozit
			if(tickResult.AccountInfoStamp > AppEnvironment.getInstance().getPreferences().getAccountInfoStamp())
			{
			    // Account info is fetched again only when the server stamp is newer than the
			    // stored one. The stamp is saved only after a successful fetch, so a failed fetch
			    // is retried on the next run.
			    AccountInfoResult accountInfoResult = ServerAPImanager.getServerAPI().GetAccountInfo(AppEnvironment.getInstance().getAuthentication());

				if(accountInfoResult.IsOk == false)
					return accountInfoResult;
				AppEnvironment.getInstance().getPreferences().setVIPMaxPoiCount(accountInfoResult.MaxPoi);
				AppEnvironment.getInstance().getPreferences().setAccountInfoStamp(tickResult.AccountInfoStamp);
			}
			
			AppEnvironment.Log("********************Synchronization after tick");

			ArrayList<DeletedPoiInfo> deletedPoiList = ManagerDeletedPoi.getDeletedPoiList();
			// A null list from a manager is reported as error result 4, and the other null manager
			// results below are handled the same way.
			if(deletedPoiList == null)
				return new BaseResult(4);
			
			int packageIndex;
			// The package count is the ceiling of size / packageSize. For example, 120 deletions
			// give floor 2, and since 2*50 < 120 the count becomes 3 packages of 50, 50 and 20
			// items. An empty list gives 0 packages and no server call.
			int packageCount = (int)Math.floor(deletedPoiList.size() / packageSize);
			if(packageCount * packageSize < deletedPoiList.size())
				packageCount++;
				
			for(packageIndex = 0; packageIndex < packageCount; packageIndex++)
			{		
				PoiInfoList poisList = new PoiInfoList();
				ArrayList<Long> serverIdListToRemove = new ArrayList<Long>();
				
				for(int i = 0; i < packageSize; i++)
				{
					// This bound check skips indexes past the end of the list, so the last package
					// holds only the remaining items.
					if((packageIndex * packageSize + i) < deletedPoiList.size())
					{
						poisList.ServerIds.add(deletedPoiList.get(packageIndex * packageSize + i).serverId);
						poisList.ServerStamps.add(deletedPoiList.get(packageIndex * packageSize + i).serverStamp);
						serverIdListToRemove.add(deletedPoiList.get(packageIndex * packageSize + i).serverId);
					}
				}
				
				PoisDeleteResult pdResult = ServerAPImanager.getServerAPI().DeletePois(AppEnvironment.getInstance().getAuthentication(), poisList);
	
				if(pdResult.IsOk == false)
					return pdResult;

				//pokud jsou ve vysledku nejaka data, tak je chceme ulozit. Muzou jsme se totiz dozvedet
				//jine udaje do databaze - napr. serverstamp...
				for(int i = 0; i < packageSize; i++)
				{
					if((packageIndex * packageSize + i) < deletedPoiList.size())
					{
						// For each deleted item in this package, any point the server returns with
						// the same server id is saved locally as a new BO_Poi. DoNotChangeStamp is
						// switched on only for the duration of Save.
						for(int j = 0; j < pdResult.basePoi.size(); j++)
						{
							if(pdResult.basePoi.get(j).ServerId == deletedPoiList.get(packageIndex * packageSize + i).serverId)
							{
								poi = new BO_Poi();
								pdResult.basePoi.get(j).FillData(poi);
								poi.setDoNotChangeStamp(true);
								poi.Save();
								poi.setDoNotChangeStamp(false);
							}
						}
						
						ManagerDeletedPoi.Remove(serverIdListToRemove);
					}
					
				}
			}
			
			AppEnvironment.Log("********************Synchronization after client delete");


			//synchronizace clienta se serverem
			ManagerPoi.PoiListResult pltsResult = ManagerPoi.getChangedPoiList();
			if(pltsResult == null)
				return new BaseResult(4);
			
			// The same ceiling calculation is applied to the list of locally changed point ids.
			packageCount = (int)Math.floor(pltsResult.PoiList.size() / packageSize);
			if(packageCount * packageSize < pltsResult.PoiList.size())
				packageCount++;
			
			for(packageIndex = 0; packageIndex < packageCount; packageIndex++)
			{
				ArrayList<PoiData> poisForUpdate = new ArrayList<PoiData>();
				ArrayList<Long> poisForUpdateIdLocal = new ArrayList<Long>();

				for(int i = 0; i < packageSize; i++)
				{
					if((packageIndex * packageSize + i) < pltsResult.PoiList.size())
					{
						// PoiList holds local ids, and each point is loaded in full and converted
						// to PoiData. Its local id is stored in poisForUpdateIdLocal at the same
						// index, which is how the server's reply items are matched back to local
						// rows.
						poi = ManagerPoi.Load(pltsResult.PoiList.get(packageIndex * packageSize + i));
						poisForUpdate.add(new PoiData(poi));
						poisForUpdateIdLocal.add(poi.getId());
					}
				}
				
				PoisUpdateResult puResult = ServerAPImanager.getServerAPI().UpdatePois(AppEnvironment.getInstance().getAuthentication(), poisForUpdate);
	
				if(puResult.IsOk == false)
					return puResult;
	
				// Reply items are matched to the uploaded points by position. An item can carry
				// three things: a server id and stamp for a point the server has just registered
				// (written as both server and db stamp), a server version that overwrites the
				// local point, and a new point to insert locally. The three cases are checked
				// independently, in that order.
				for(int i = 0; i < puResult.PoiServerId.size(); i++)
				{
					if(puResult.PoisUpdateItem.get(i).baseServerId != null)
					{
						poi = ManagerPoi.Load(poisForUpdateIdLocal.get(i));
						poi.setServerId(puResult.PoisUpdateItem.get(i).baseServerId);
						poi.setServerStamp(puResult.PoisUpdateItem.get(i).baseServerStamp);
						poi.setDbStamp(puResult.PoisUpdateItem.get(i).baseServerStamp);
						poi.setDoNotChangeStamp(true);
						poi.Save();
						poi.setDoNotChangeStamp(false);
					}
	
					if(puResult.PoisUpdateItem.get(i).basePoi != null)
					{
						poi = ManagerPoi.Load(poisForUpdateIdLocal.get(i));
						puResult.PoisUpdateItem.get(i).basePoi.FillData(poi);
						poi.setDoNotChangeStamp(true);
						poi.Save();
						poi.setDoNotChangeStamp(false);
					}
	
					if(puResult.PoisUpdateItem.get(i).newPoi != null)
					{
						poi = new BO_Poi();
						puResult.PoisUpdateItem.get(i).newPoi.FillData(poi);
						poi.setDoNotChangeStamp(true);
						poi.Save();
						poi.setDoNotChangeStamp(false);
					}
				}
			}
			
			AppEnvironment.Log("********************Synchronization after client sync");

			//pokud ma server na synchronizaci clienta
			if(tickResult.ServerNeedSync)
			{
				//zjistime, ktere prvky byly zmeneny na serveru oproti clientovi
				ChangedPoisResult changedResult = ServerAPImanager.getServerAPI().ChangedPois(AppEnvironment.getInstance().getAuthentication(), lastTick);
	
				if(changedResult.IsOk == false)
					return changedResult;

				//pokud probehla synchronizace, tak se muzou ve vysledku objevit informace o smazanych bodech
				if(lastTick > 0)
				{
					// Server deletions are applied only after an earlier sync, that is when
					// lastTick > 0. Each local point with a matching server id is deleted, and ids
					// unknown locally are ignored.
					for(int i = 0; i < changedResult.deletedPois.size(); i++)
					{
						poi = ManagerPoi.LoadFromServerId(changedResult.deletedPois.get(i).ServerId);
						if(poi != null)
						{
							poi.Delete(true);
						}
					}
				}
				
				//z clienta vezmeme vsechny body, ktere mame v clientovi a porovname id serveru a stamp
				ManagerPoi.PoiListIdStamp poiListIdStamp = ManagerPoi.getPoiListWithStamp();
				if(poiListIdStamp == null)
					return new BaseResult(4);

				//tento seznam budeme synchronizovat
				ArrayList<Long> poisForSync = new ArrayList<Long>();
	
				boolean allreadyIn;
				// A changed server point is downloaded unless a local point has the same server id
				// and the same stamp, and the first id match ends the inner search. For example,
				// local id 7 with stamp 3 against server id 7 with stamp 4 is downloaded, while a
				// server stamp of 3 is skipped.
				for(int i = 0; i < changedResult.changedPois.size(); i++)
				{
					allreadyIn = false;
					for(int j = 0; j < poiListIdStamp.ServerIds.size(); j++)
					{
						if(poiListIdStamp.ServerIds.get(j) == changedResult.changedPois.get(i).ServerId)
						{
							//poi je stejne verze, tak ho nebudu stahovat
							if(poiListIdStamp.Stamps.get(j) == changedResult.changedPois.get(i).ServerStamp)
								allreadyIn = true;
							break;
						}
					}
					
					if(allreadyIn == false)
					{
						poisForSync.add(changedResult.changedPois.get(i).ServerId);
					}
				}
				
				//synchronizujeme poi na clientovi s tim seznamem, ktery vratil server
				BaseResult upfsResult = UpdatePOIsFromServer(poisForSync);
				if(upfsResult.IsOk == false)
					return upfsResult;
				
				AppEnvironment.Log("********************Synchronization after server sync");
			}

			//po kazde synchronizaci kontrolujeme pocet bodu na serveru
			PoisCountResult pcResult = ServerAPImanager.getServerAPI().GetPoisCount(AppEnvironment.getInstance().getAuthentication());
			if(pcResult.IsOk == false)
				return pcResult;
			
			//pokud se nam lisi pocet bodu, tak zjistime podezrele body a zeptame se serveru
			int localPoiCount = ManagerPoi.GetPoisCount();
			// Any difference in counts triggers a full id comparison unless the local count is
			// negative. For example, 10 points on the server and 9 locally starts the comparison.
			if((pcResult.poisCount != localPoiCount) && (localPoiCount >= 0))
			{
				AppEnvironment.Log("********************Nesedi pocet bodu" + String.valueOf(pcResult.poisCount) + " / " + String.valueOf(localPoiCount));
				
				//zjistime jake body MAME
				ManagerPoi.PoiListIdStamp localIdStamp = ManagerPoi.getPoiListWithStamp();
				ArrayList<Long> serverIdPoiList = localIdStamp == null ? null : localIdStamp.ServerIds;
				if(serverIdPoiList == null)
					return new BaseResult(4);
				
				//zjistime, ktere prvky maji rozdilne / chybejici
				PoiListCompareResult plcResult = ServerAPImanager.getServerAPI().GetPoiListCompare(AppEnvironment.getInstance().getAuthentication(), serverIdPoiList);
	
				if(plcResult.IsOk == false)
					return plcResult;

				//mazu prvky, ktere uz na serveru neexistuji
				AppEnvironment.Log("********************Synchronization mazani bodu");
				// Local points whose server id the server no longer knows are deleted locally; ids
				// that match no local point are skipped.
				for(int i = 0; i < plcResult.poiIdsNotOnServer.size(); i++)
				{
					poi = ManagerPoi.LoadFromServerId(plcResult.poiIdsNotOnServer.get(i));
					if(poi != null)
					{
						poi.Delete(true);
					}
				}

				//body, ktere na clientovi chybi, stahneme
				if(plcResult.poiIdsNotOnClient.size() > 0)
				{
					// Points the server has but the client lacks are downloaded through the same
					// packaged path used for changed points.
					BaseResult missingResult = UpdatePOIsFromServer(plcResult.poiIdsNotOnClient);
					if(missingResult.IsOk == false)
						return missingResult;
				}
			
			}
	
			// This is reached only when every earlier step succeeded. It stores the server tick
			// used by the next ChangedPois call and the device's own clock time of this sync.
			AppEnvironment.getInstance().getPreferences().setLastSyncTick(newTick);
			AppEnvironment.getInstance().getPreferences().setLastLocalSyncTick(System.currentTimeMillis());
	
			AppEnvironment.Log("********************Synchronization END");
		}
		else
		{
			// When the tick request fails, its result is returned as is and nothing else runs.
			return tickResult;
		}

		return new BaseResult();
	}

	//stahne obsah bodu z serveru
	private BaseResult UpdatePOIsFromServer(ArrayList<Long> poiIds)
	{
		int packageIndex;
		// Downloads the given server ids in packages, uses the same ceiling count as above, and
		// returns the first failed request or save as the result.
		int packageCount = (int)Math.floor(poiIds.size() / packageSize);
		if(packageCount * packageSize < poiIds.size())
			packageCount++;

		for(packageIndex = 0; packageIndex < packageCount; packageIndex++)
		{
			ArrayList<Long> poiIdsForSync = new ArrayList<Long>();
	
			for(int i = 0; i < packageSize; i++)
			{
				if((packageIndex * packageSize + i) < poiIds.size())
				{
					poiIdsForSync.add(poiIds.get(packageIndex * packageSize + i));
				}
		
			}
			
			PoisResult poisResult = ServerAPImanager.getServerAPI().GetPois(AppEnvironment.getInstance().getAuthentication(), poiIdsForSync);
			if(poisResult.IsOk == false)
				return poisResult;
			
			BO_Poi poi;
			for(int i = 0; i < poisResult.PoisData.size(); i++)
			{
				// An existing local point with this server id is updated in place; otherwise a new
				// point is created.
				poi = ManagerPoi.LoadFromServerId(poisResult.PoisData.get(i).ServerId);
				if(poi == null)
					poi = new BO_Poi();

				poisResult.PoisData.get(i).FillData(poi);
				poi.setDoNotChangeStamp(true);
				
				// A failed save turns the server result into an error with code 0 and the server
				// id in the message. Points saved earlier in this call stay saved.
				if(poi.Save() == false)
				{
					poisResult.IsOk = false;
					poisResult.ErrorCode = 0;
					poisResult.ErrorString = "Nepodarilo se ulozit poi Serverid = " + String.valueOf(poi.getServerId());

					return poisResult;
				}
				
				poi.setDoNotChangeStamp(false);
			}
		}
		
		return new BaseResult();
	}
	
	//smazeme vsechny serverid a serverstampy
	public void ClearServerSync()
	{
		// Zeroes the server id and stamp of every Poi row and then closes the database. Resetting
		// the tick to 0 makes the next DoSync skip the server deletion pass, and the pending
		// deletion list is emptied as well.
		AppEnvironment.getInstance().getDBHelper().getDatabaseOpenedWritable().execSQL("UPDATE Poi SET serverid = 0, serverstamp = 0");
		AppEnvironment.getInstance().getDBHelper().closeDatabase();

		//reset casu posledni synchronizace
		AppEnvironment.getInstance().getPreferences().setLastSyncTick(0);
		
		//smazeme i seznam smazanych bodu
		ManagerDeletedPoi.ClearAllDeletedPois();
	}


}
