/*
 * Declares, as abstract methods, the server operations the app calls: account info, registration,
 * sign-up and credential tests. It also declares POI sync calls that list changes since a stamp,
 * compare id lists, and fetch, update or delete one POI or a batch. Every method returns
 * BaseResult or a subclass, so callers read the outcome from IsOk, ErrorCode and ErrorString and
 * take the payload from subclass fields. Batch variants take lists where the single variants take
 * one id or one PoiData.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public abstract class BaseServerAPI {
	
	public abstract AccountInfoResult GetAccountInfo(AuthenticationData authenticationData);

	public abstract ChangedPoisResult ChangedPois(AuthenticationData authenticationData, long lastSynchroStamp);

	public abstract PoiListCompareResult GetPoiListCompare(AuthenticationData authenticationData,
			ArrayList<Long> poiIdList);

	public abstract PoiResult GetPoi(AuthenticationData authenticationData,
			long poiId);

	public abstract PoisResult GetPois(AuthenticationData authenticationData,
			ArrayList<Long> serverIdList);

	public abstract PoiUpdateResult UpdatePoi(AuthenticationData authenticationData,
			PoiData poi);

	public abstract PoisUpdateResult UpdatePois(AuthenticationData authenticationData,
			ArrayList<PoiData> pois);

	/**
	 * The single delete passes a server stamp with the id, just as the batch delete passes
	 * PoiInfoList with its id and stamp lists.
	 */
	public abstract PoiDeleteResult DeletePoi(AuthenticationData authenticationData,
			long serverId, int serverStamp);

	public abstract PoisDeleteResult DeletePois(AuthenticationData authenticationData,
			PoiInfoList poiInfoList);

	/**
	 * Takes the tick of the last sync, the device's POI limit with its source and the device id.
	 */
	public abstract TickResult GetTick(AuthenticationData authenticationData,
			long fromTick, long maxPoi, long maxPoiSource, String deviceId);
	

	public abstract PoisCountResult GetPoisCount(AuthenticationData authenticationData);

	public abstract BaseResult Registration(
			RegistrationData registrationData);
	
	public abstract BaseResult TestAuthentication(AuthenticationData authenticationData);
	
	public abstract InvitationUrlResult InvitationUrl(AuthenticationData authenticationData);
	
	public abstract BaseResult SignUp(String email, String name, String password);
	
	public abstract PoiNotOnServerResult GetPoiListNotOnServer(
			AuthenticationData authenticationData, ArrayList<Long> poiIdList);
	
	public abstract PublicPoiResult GetPublicPoi(AuthenticationData authenticationData,
			String publicPoiId);		
}
