/*
 * Turns a POI into a publicly shared one, builds its public link, and asks the server API for
 * public POI data. Sharing and link building both need a server id above zero. Sharing also marks
 * the POI public, saves it and requests a sync before it opens the publishing screen.
 */
package com.teltavo.poipocket.bo;

import android.content.Context;
import android.content.Intent;

import com.teltavo.poipocket.PublishPoiActivity;
import com.teltavo.poipocket.R;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.serverapi.PublicPoiResult;
import com.teltavo.poipocket.serverapi.ServerAPImanager;

import java.util.zip.CRC32;

public class ManagerPublicShare {

	private static final String PublicPOI = "https://www.share-host.example/public.aspx?poicode=";

	private static final String PublicPOIgroup = "https://www.share-host.example/public.aspx?poiscode=";

	public static void PublicSharePoi(Context ctx, BO_Poi poi) {

		// A server id of zero or less means the POI has no server record yet, so the user gets a
		// message and nothing is opened.
		if (poi.getServerId() <= 0) {
			Dialogs.MessageBox(
					ctx,
					ctx.getResources().getString(
							R.string.dialog_publicshare_notserverid_text),
					ctx.getResources().getString(
							R.string.dialog_publicshare_title));
			return;
		}

		if (!poi.getIsPublic()) {
			// Flag, save, then sync, so the server receives the public flag. A POI that is already
			// public skips this and goes straight to the publishing screen.
			poi.setIsPublic(true);
			poi.Save();
			// force a new sync from now
			AppEnvironment.getInstance().CallSync();
		}

		Intent intent = new Intent(ctx, PublishPoiActivity.class);
		intent.putExtra(PublishPoiActivity.EXTRA_POI, poi);
		ctx.startActivity(intent);

	}

	public static String getPublicShareURL(Context ctx, BO_Poi poi) {
		if (poi.getServerId() <= 0) {
			return ctx.getResources().getString(
					R.string.dialog_publicshare_notserverid_text);
		}

		if (!poi.getIsPublic()) {
			return "POI not public";
		}

		String hash = ComputeHash(poi.getServerId());
		return PublicPOI + hash;
	}

	/**
	 * Keeps the last two digits and places the CRC32 hex of the whole padded id between the other
	 * digits and them. For example, 1234 gives "12", then the hex CRC of "1234", then "34". An id
	 * of 5 is padded to "05", which gives the hex CRC of "05" followed by "05".
	 */
	private static String ComputeHash(Long serverid) {

		String servstr = serverid.toString();
		if (servstr.length() == 1)
			servstr = "0" + servstr;

		String checkcode = servstr.substring(servstr.length() - 2);
		String hash = servstr.substring(0, servstr.length() - 2);

		// the checksum is computed on the padded id
		CRC32 crc = new CRC32();
		crc.update(servstr.getBytes());
		hash += Long.toHexString(crc.getValue());

		hash += checkcode;

		return hash;

	}

	public static PublicPoiResult GetPublicPoiShareInfo(Context ctx,
			String poicode) {
		if (NetworkUtils.IsOnlineForShortOperations(ctx)) {
			return ServerAPImanager.getServerAPI().GetPublicPoi(
					AppEnvironment.getInstance().getAuthentication(), poicode);
		} else {
			// Offline, no request is made, and the caller gets a result with IsOk false and a
			// localized message.
			PublicPoiResult err = new PublicPoiResult();
			err.IsOk = false;
			err.ErrorString = ctx.getResources().getString(
					R.string.ErrorMessageNotOnlineForShortO);
			return err;
		}

	}

}
