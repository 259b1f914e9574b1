/*
 * Implements the client side of the sync server API over HTTP. Each public method builds an
 * endpoint URL under SYNC_URL with apiKey, login and password query parameters, sends either a GET
 * or a JSON POST body, parses the JSON reply with Gson into a RestApi reply type, and copies its
 * fields into the result object returned to the caller. Calls with only scalar arguments,
 * including Registration and DeletePoi, put everything in the query string. Calls that carry an id
 * list, one item or several items POST them as JSON. The only state shared between calls is the
 * configured base URL, and every call opens its own connection. IOExceptions are caught and
 * reported as a result with IsOk false and ErrorCode 10.
 */
package com.teltavo.poipocket.serverapi;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Overrides each BaseServerAPI operation. Every override creates its result object before any
 * network work, so fields the reply does not supply keep the values set by that result's
 * constructor.
 */
public class ServerAPI extends BaseServerAPI {
    /**
     * Read once per instance from the poipocket.syncUrl system property, with a built-in default
     * used when it is unset. The value ends with a slash, so appending an endpoint name such as
     * TestLogin forms the full path; a replacement value must keep that trailing slash.
     */
    private final String SYNC_URL = System.getProperty("poipocket.syncUrl", "https://www.placesync.example/RestApi/");

    /**
     * Appends the credential query string. Example: base ".../TestLogin", key K, login "a b" and
     * password "p&q" give ".../TestLogin?apiKey=K&login=a%20b&password=p%26q". Uri.encode on login
     * and password stops characters like & or = from splitting parameters, while the key is
     * inserted as is. The result already holds "?", so callers add further parameters with a
     * leading "&".
     */
    private String GetUrlWithAuthParams(String baseUrl, AuthenticationData authData){
        String url = baseUrl + "?";
        url += String.format("%s=%s&%s=%s&%s=%s", "apiKey", authData.APIClientKey,"login", Uri.encode(authData.Login),"password", Uri.encode(authData.Password));
        return url;
    }
    /**
     * Reads the whole stream as text using InputStreamReader's default charset. readLine strips
     * line terminators, so lines are joined with no separator: a body of "{\"a\":" then "1}" on
     * two lines becomes "{\"a\":1}", which JSON parsing still accepts. An IOException while
     * reading is printed, and the text read up to that point is returned, which may be empty.
     */
    private String readStream(InputStream inStream) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(inStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            // reader is null only when building it failed. Closing the BufferedReader also closes
            // the wrapped InputStreamReader and the underlying stream.
            if (reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Calls TestLogin with only the credential parameters and returns the server's verdict on them
     * as a BaseResult.
     */
    @Override
    public BaseResult TestAuthentication(AuthenticationData authData) {
        String url = GetUrlWithAuthParams(SYNC_URL + "TestLogin",authData);
        BaseResult result = new BaseResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            // getInputStream connects and sends the GET. For HTTP statuses of 400 and above it
            // throws IOException, which the catch below turns into error code 10.
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            // Only a 200 status parses the body. IsOk, ErrorCode and ErrorString then come from
            // the server's JSON, so a 200 reply can still report a failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiResult restResult = g.fromJson(readStream(in), RestApiResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
            }
            else
            {
                // Any other status maps to the fixed code 10 with a generic message. The I/O
                // failure path uses the same code, so the code alone does not tell the two cases
                // apart.
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            // The partly filled result is replaced by one built from code 10 alone. Unlike most
            // methods below, this does not keep the existing object.
            result = new BaseResult(10);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends no request; it returns a freshly constructed BaseResult for any arguments.
     */
    @Override
    public BaseResult SignUp(String Login, String Pass, String Email) {
        return new BaseResult();
    }

    /**
     * Builds its own query because, besides the credentials, it sends first name, surname and
     * language. Login, password, first name and surname pass through Uri.encode; apiKey and lang
     * are inserted as given.
     */
    @Override
    public BaseResult Registration(RegistrationData regData) {
        String url = SYNC_URL+ "Registration?";
        url += String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", "apiKey", regData.APIClientKey,
                "login", Uri.encode(regData.Login),
                "password", Uri.encode(regData.Password),
                "firstname", Uri.encode(regData.Firstname),
                "surname", Uri.encode(regData.Surname),
                "lang", regData.Lang
        );
        BaseResult result = new BaseResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                // Shares the RestApiResult reply type with TestAuthentication, so only the status
                // triple reaches the caller.
                RestApiResult restResult = g.fromJson(readStream(in), RestApiResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result = new BaseResult(10);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks for the items changed and deleted since fromTick and returns each one as a server id
     * and stamp pair.
     */
    @Override
    public ChangedPoisResult ChangedPois(AuthenticationData authData, long fromTick) {
        String url = GetUrlWithAuthParams(SYNC_URL + "ChangedPois",authData);
        // Appended after the credentials as a plain decimal; for example, fromTick 1500 adds
        // "&FromTick=1500".
        url += "&FromTick=" + String.valueOf(fromTick);

        // The changedPois and deletedPois lists are filled through add, so they must already exist
        // once the result is constructed.
        ChangedPoisResult result = new ChangedPoisResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiChangedPoisResult restResult = g.fromJson(readStream(in), RestApiChangedPoisResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // The null check is part of the loop condition, so a reply that omits changedPois
                // just skips the loop. Each entry is reduced to its ServerId and ServerStamp.
                for (int i = 0; restResult.changedPois != null && i < restResult.changedPois.length; i++)
                {
                    result.changedPois.add(new ChangedPoiData(restResult.changedPois[i].ServerId, restResult.changedPois[i].ServerStamp));
                }
                // Deleted entries are converted the same way into their own list, keeping the
                // server's order.
                for (int i = 0; restResult.deletedPois != null && i < restResult.deletedPois.length; i++)
                {
                    result.deletedPois.add(new ChangedPoiData(restResult.deletedPois[i].ServerId, restResult.deletedPois[i].ServerStamp));
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            // Keeps the existing result and overwrites only IsOk and ErrorCode, so ErrorString
            // stays at whatever the constructor set.
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches one item by server id and converts it into the app's PoiData form.
     */
    @Override
    public PoiResult GetPoi(AuthenticationData authData, long poiServerId) {
        // The Poi endpoint is also the target of UpdatePoi's POST; here a GET selects the item
        // with the poiServerId query parameter.
        String url = GetUrlWithAuthParams(SYNC_URL + "Poi",authData);
        url += "&poiServerId=" + String.valueOf(poiServerId);

        PoiResult result = new PoiResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiPoiResult restResult = g.fromJson(readStream(in), RestApiPoiResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // With no item in the reply, result.PoiData keeps its constructed value. Otherwise
                // a new PoiData is created, and FillPoiData copies the reply's fields into it.
                if (restResult.PoiData != null)
                {
                    result.PoiData = new PoiData();
                    restResult.PoiData.FillPoiData(result.PoiData);
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches several items in one request by POSTing the id list as JSON; the credentials still
     * travel in the query string.
     */
    @Override
    public PoisResult GetPois(AuthenticationData authData, ArrayList<Long> poiIds) {
        String url = GetUrlWithAuthParams(SYNC_URL + "Pois",authData);
        RestApiPoiIdList poiIdList = new RestApiPoiIdList(poiIds);
        // One Gson instance serializes the request here and later parses the reply.
        Gson g =  new Gson();
        String requestString = g.toJson(poiIdList);
        PoisResult result = new PoisResult();
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // HttpURLConnection needs setDoOutput(true) before getOutputStream can send a body.
            // The Content-Type header tells the server the body is UTF-8 JSON.
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept","application/json");
            con.setDoOutput(true);
            con.setDoInput(true);
            // The body is written and the stream closed before getResponseCode, because reading
            // the status completes the request; writing after that point is not possible.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(requestString);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Here the response stream is opened only after the status is known and is handed
                // straight to readStream, which adds its own buffering.
                RestApiPoisResult restResult = g.fromJson(readStream(con.getInputStream()), RestApiPoisResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                if (restResult.PoisData != null)
                {
                    // Each reply item becomes a new PoiData appended in order, so result.PoisData
                    // matches the server's list in order and length.
                    for (int i = 0; i < restResult.PoisData.size(); i++) {
                        PoiData pd = new PoiData();
                        restResult.PoisData.get(i).FillPoiData(pd);
                        result.PoisData.add(pd);
                    }
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads one item, wrapped as RestApiPoiData, by POST to the Poi endpoint and returns the
     * server's view of it.
     */
    @Override
    public PoiUpdateResult UpdatePoi(AuthenticationData authData, PoiData poiData) {
        String url = GetUrlWithAuthParams(SYNC_URL + "Poi",authData);
        RestApiPoiData restPoiData = new RestApiPoiData(poiData);
        Gson g =  new Gson();
        String requestString = g.toJson(restPoiData);
        PoiUpdateResult result = new PoiUpdateResult();
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept","application/json");
            con.setDoOutput(true);
            con.setDoInput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(requestString);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                RestApiPoiUpdateResult restResult = g.fromJson(readStream(con.getInputStream()), RestApiPoiUpdateResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // baseServerId and baseServerStamp are copied whenever the status is 200. basePoi
                // and newPoi are each converted only when present, so either one may keep its
                // constructed value.
                result.baseServerId = restResult.baseServerId;
                result.baseServerStamp = restResult.baseServerStamp;
                if (restResult.basePoi != null)
                {
                    result.basePoi = new PoiData();
                    restResult.basePoi.FillPoiData(result.basePoi);
                }
                if (restResult.newPoi != null)
                {
                    result.newPoi = new PoiData();
                    restResult.newPoi.FillPoiData(result.newPoi);
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uploads a batch of items as one JSON list to PoisUpdate and collects a per-item outcome
     * together with its server id.
     */
    @Override
    public PoisUpdateResult UpdatePois(AuthenticationData authData, ArrayList<PoiData> pois) {
        String url = GetUrlWithAuthParams(SYNC_URL + "PoisUpdate",authData);
        RestApiPoiDataList poiDataList = new RestApiPoiDataList(pois);
        Gson g =  new Gson();
        String requestString = g.toJson(poiDataList);
        PoisUpdateResult result = new PoisUpdateResult();
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept","application/json");
            con.setDoOutput(true);
            con.setDoInput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(requestString);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                RestApiPoisUpdateResult restResult = g.fromJson(readStream(con.getInputStream()), RestApiPoisUpdateResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // The loop runs over PoiServerId's size and reads PoisUpdateItem at the same
                // index, so the two reply lists are paired by position, and PoisUpdateItem needs
                // at least as many entries. A null PoiServerId skips both lists.
                if (restResult.PoiServerId != null)
                {
                    for (int i = 0; i < restResult.PoiServerId.size(); i++) {
                        PoisUpdateItem poisUpdateItem = new PoisUpdateItem();
                        // The converted item and its id are appended in the same iteration, so
                        // result.PoisUpdateItem.get(i) stays matched to result.PoiServerId.get(i).
                        restResult.PoisUpdateItem.get(i).FillPoisUpdateItem(poisUpdateItem);
                        result.PoisUpdateItem.add(poisUpdateItem);
                        result.PoiServerId.add(restResult.PoiServerId.get(i));
                    }
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Deletes one item by GET, identifying it by server id and stamp.
     */
    @Override
    public PoiDeleteResult DeletePoi(AuthenticationData authData, long poiServerId, int poiServerStamp) {
        String url = GetUrlWithAuthParams(SYNC_URL + "DeletePoi",authData);
        url += "&poiServerId=" + String.valueOf(poiServerId);
        // Both values go into the query as decimals; for example, id 42 and stamp 3 add
        // "&poiServerId=42&poiServerStamp=3".
        url += "&poiServerStamp=" + String.valueOf(poiServerStamp);

        PoiDeleteResult result = new PoiDeleteResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiPoiDeleteResult restResult = g.fromJson(readStream(in), RestApiPoiDeleteResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // basePoi is converted only when the server returns one; otherwise the reply
                // contributes just the status triple.
                if (restResult.basePoi != null)
                {
                    result.basePoi = new PoiData();
                    restResult.basePoi.FillPoiData(result.basePoi);
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes a batch of items by POSTing a JSON list built from poiInfoList and gathers any items
     * the server returns.
     */
    @Override
    public PoisDeleteResult DeletePois(AuthenticationData authData, PoiInfoList poiInfoList) {
        String url = GetUrlWithAuthParams(SYNC_URL + "DeletePois",authData);
        RestApiPoiInfoList restPoiInfoList = new RestApiPoiInfoList(poiInfoList);
        Gson g =  new Gson();
        String requestString = g.toJson(restPoiInfoList);
        PoisDeleteResult result = new PoisDeleteResult();

        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept","application/json");
            con.setDoOutput(true);
            con.setDoInput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(requestString);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                RestApiPoisDeleteResult restResult = g.fromJson(readStream(con.getInputStream()), RestApiPoisDeleteResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                if (restResult.basePois != null)
                {
                    for (int i = 0; i < restResult.basePois.size(); i++) {
                        PoiData pd = new PoiData();
                        restResult.basePois.get(i).FillPoiData(pd);
                        // Here result.basePoi is a list, unlike the single basePoi of DeletePoi.
                        // Each entry of the reply's basePois is converted and appended in order.
                        result.basePoi.add(pd);
                    }
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Polls the sync state and returns the server's tick, item count, sync flag, account info
     * stamp and bonus.
     */
    @Override
    public TickResult GetTick(AuthenticationData authData, long fromTick, long maxPoi, long maxPoiSource, String deviceId) {
        String url = GetUrlWithAuthParams(SYNC_URL + "SyncTick",authData);
        // Four parameters follow the credentials. For example, fromTick 100 and maxPoi 500 add
        // "&FromTick=100&MaxPoi=500", then MaxPoiSource and deviceId follow.
        url += "&FromTick=" + String.valueOf(fromTick);
        url += "&MaxPoi=" + String.valueOf(maxPoi);
        url += "&MaxPoiSource=" + String.valueOf(maxPoiSource);
        url += "&deviceId=" + deviceId;

        TickResult result = new TickResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiTickResult restResult = g.fromJson(readStream(in), RestApiTickResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();

                result.Tick = restResult.Tick;
                result.ServerPoiCount = restResult.ServerPoiCount;
                // The reply carries ServerNeedSync as a number. Only exactly 1 maps to true; any
                // other value, such as 0 or 2, maps to false.
                if (restResult.ServerNeedSync == 1)
                {
                    result.ServerNeedSync = true;
                }
                else
                {
                    result.ServerNeedSync = false;
                }
                // AccountInfoStamp and ServerPoiBonus are passed through unchanged, like Tick and
                // ServerPoiCount above.
                result.AccountInfoStamp = restResult.AccountInfoStamp;
                result.ServerPoiBonus = restResult.ServerPoiBonus;
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the account's item count from PoisCount; poisCount is the only field added to the
     * status triple.
     */
    @Override
    public PoisCountResult GetPoisCount(AuthenticationData authData) {
        String url = GetUrlWithAuthParams(SYNC_URL + "PoisCount",authData);

        PoisCountResult result = new PoisCountResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiPoisCountResult restResult = g.fromJson(readStream(in), RestApiPoisCountResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                result.poisCount = restResult.poisCount;
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * POSTs the local id list and receives the ids the server reports as absent.
     */
    @Override
    public PoiNotOnServerResult GetPoiListNotOnServer(AuthenticationData authData, ArrayList<Long> poiIds) {
        String url = GetUrlWithAuthParams(SYNC_URL + "PoiListNotOnServer",authData);
        RestApiPoiIdList poiIdList = new RestApiPoiIdList(poiIds);
        Gson g =  new Gson();
        String requestString = g.toJson(poiIdList);
        PoiNotOnServerResult result = new PoiNotOnServerResult();
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept","application/json");
            con.setDoOutput(true);
            con.setDoInput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(requestString);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                RestApiPoiNotOnServerResult restResult = g.fromJson(readStream(con.getInputStream()), RestApiPoiNotOnServerResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // The reply's ids are copied one by one into the result's own list; a null list
                // leaves result.poiIds as constructed.
                if (restResult.poiIds != null)
                {
                    for (int i = 0; i < restResult.poiIds.size(); i++) {
                        result.poiIds.add(restResult.poiIds.get(i));
                    }
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * POSTs the local id list and receives two lists: ids the server lacks and ids the client
     * lacks.
     */
    @Override
    public PoiListCompareResult GetPoiListCompare(AuthenticationData authData, ArrayList<Long> poiIds) {
        String url = GetUrlWithAuthParams(SYNC_URL + "PoiListCompare",authData);
        RestApiPoiIdList poiIdList = new RestApiPoiIdList(poiIds);
        Gson g =  new Gson();
        String requestString = g.toJson(poiIdList);
        PoiListCompareResult result = new PoiListCompareResult();
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept","application/json");
            con.setDoOutput(true);
            con.setDoInput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(requestString);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                RestApiPoiListCompareResult restResult = g.fromJson(readStream(con.getInputStream()), RestApiPoiListCompareResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // Each list is copied separately and skipped when null, so one list can be filled
                // while the other stays empty.
                if (restResult.poiIdsNotOnServer != null)
                {
                    for (int i = 0; i < restResult.poiIdsNotOnServer.size(); i++) {
                        result.poiIdsNotOnServer.add(restResult.poiIdsNotOnServer.get(i));
                    }
                }
                if (restResult.poiIdsNotOnClient != null)
                {
                    for (int i = 0; i < restResult.poiIdsNotOnClient.size(); i++) {
                        result.poiIdsNotOnClient.add(restResult.poiIdsNotOnClient.get(i));
                    }
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Looks up a public item by key and reports whether it belongs to the calling account.
     */
    @Override
    public PublicPoiResult GetPublicPoi(AuthenticationData authData, String publicKey) {
        String url = GetUrlWithAuthParams(SYNC_URL + "PublicPoi",authData);
        // The key is appended to the query as received.
        url += "&publicKey=" + publicKey;
        PublicPoiResult result = new PublicPoiResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiPublicPoiResult restResult = g.fromJson(readStream(in), RestApiPublicPoiResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                if (restResult.PublicPoiData != null)
                {
                    result.PublicPoiData = new PublicPoiData();
                    restResult.PublicPoiData.FillPoiData(result.PublicPoiData);
                    // IsMy is decoded only when item data is present, with exactly 1 meaning true.
                    // With no PublicPoiData, both PublicPoiData and IsMy keep their constructed
                    // values.
                    if (restResult.IsMy == 1) {
                        result.IsMy = true;
                    }
                    else {
                        result.IsMy = false;
                    }
                }
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches account details from AccountInfo; only MaxPoi is taken beyond the status triple.
     */
    @Override
    public AccountInfoResult GetAccountInfo(AuthenticationData authData) {

        String url = GetUrlWithAuthParams(SYNC_URL + "AccountInfo",authData);

        AccountInfoResult result = new AccountInfoResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiAccountInfoResult restResult = g.fromJson(readStream(in), RestApiAccountInfoResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                result.MaxPoi = restResult.MaxPoi;
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches an invitation URL for the account.
     */
    @Override
    public InvitationUrlResult InvitationUrl(AuthenticationData authData) {
        String url = GetUrlWithAuthParams(SYNC_URL + "InvitationUrl",authData);
        InvitationUrlResult result = new InvitationUrlResult();
        URL obj = null;
        HttpURLConnection con = null;

        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson g =  new Gson();
                RestApiInvitationUrlResult restResult = g.fromJson(readStream(in), RestApiInvitationUrlResult.class);
                result.IsOk = restResult.getIsResultOk();
                result.ErrorCode = restResult.getErrorCode();
                result.ErrorString = restResult.getErrorMessage();
                // The string is passed to the caller unchanged, and it can be null if the reply
                // omits it.
                result.InvitationUrl = restResult.InvitationUrl;
            }
            else
            {
                result.IsOk = false;
                result.ErrorCode = 10;
                result.ErrorString = "Error status code";
            }
        } catch (IOException e) {
            result.IsOk = false;
            result.ErrorCode = 10;
            e.printStackTrace();
        }
        return result;
    }
}
