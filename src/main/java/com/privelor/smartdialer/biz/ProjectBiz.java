/*
 * Static helpers that each build a set of query parameters and send a POST to one server endpoint.
 * The URL is the fixed API prefix, then the server IP from shared preferences, then the endpoint
 * path. The request goes through the XHttpUtils singleton, and the caller's RequestCallBackEx gets
 * the result. Since getServerIP is read on every call, a changed IP takes effect on the next
 * request without a restart.
 */
package com.privelor.smartdialer.biz;

import android.content.Context;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.configs.ServerConfig;
import com.privelor.smartdialer.utils.SpUtil;
import com.privelor.smartdialer.utils.SystemUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class ProjectBiz
{
    /** 获取通话数据 */
    public static void getCallsLogList(String offset, String resultNum, RequestCallBackEx<String> respon) {
        RequestParams reParams = new RequestParams();
        // Paging values go in as strings, unchecked, exactly as the caller passed them; the server
        // reads them as the page index and the page size.
        reParams.addQueryStringParameter("page",offset);
        reParams.addQueryStringParameter("pagesize", resultNum);
        // The URL is built by plain concatenation, so the API prefix and the endpoint constant
        // must supply any separators the stored IP lacks.
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_CALLLOG_DATA, reParams, respon);
    }

    /** 获取收藏列表 */
    public static void getFavorite(String offset,String resultNum,RequestCallBackEx<String> respon){
        RequestParams reParams = new RequestParams();
        reParams.addQueryStringParameter("page",offset);
        reParams.addQueryStringParameter("pagesize", resultNum);
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_FAVOR_DATA,reParams,respon);
    }

    /**
     * Returns the "ip" entry stored in the telpad info preferences, or the built-in default when
     * no entry is stored.
     */
    public static String getServerIP(){
        // Read fresh on each request rather than cached, so every endpoint in this class follows
        // the same stored address.
        return SpUtil.getSPValue(BaseApplication.getBaseApplication(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip","192.168.9.999");
    }

    /** 获取权限 */
    public static void QueryAuthority(String strJson , RequestCallBackEx<String> respon){
        RequestParams reParams = new RequestParams();
        // The caller's string is sent as-is under "type"; no JSON encoding or checking happens
        // here.
        reParams.addQueryStringParameter("type", strJson);
        // Each permission query is tagged with the device identifier from SystemUtil, so the
        // server can answer per device.
        reParams.addQueryStringParameter("uuid", SystemUtil.getUUID());
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_PERMISSIONS, reParams, respon);
    }

    /** 获取 联系人 通讯录数据 */
    public static void getContactsData(String page, String pagesize, RequestCallBackEx<String> requestCallBackEx) {
        RequestParams reParams = new RequestParams();
        reParams.addQueryStringParameter("page", page);
        reParams.addQueryStringParameter("pagesize", pagesize);
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_CONNECTS_DATA, reParams, requestCallBackEx);
    }
    /** 获取  联系人     图片*/
    public static void getContactsPhotos(String contactId, RequestCallBackEx<String> requestCallBackEx){
        // Only the contact id is sent; the result arrives as a string in the callback for the
        // caller to parse.
        RequestParams reParams = new RequestParams();
        reParams.addQueryStringParameter("contactId", contactId);
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_CONNECTS_PHOTO_DATA, reParams, requestCallBackEx);
    }
    /** 获取  好友列表 */
    public static void getFriendsList(String contactId, RequestCallBackEx<String> requestCallBackEx){
        RequestParams reParams = new RequestParams();
        // The parameter set stays empty, so the server gets a bare POST for this endpoint.
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_CONNECTS_FRIENDS_LIST, reParams, requestCallBackEx);
    }
    /** 用户注册 */
    public static void getRegister(String userName ,String userPsd,  RequestCallBackEx<String> requestCallBackEx){
        RequestParams reParams = new RequestParams();
        reParams.addQueryStringParameter("userName", userName);
        reParams.addQueryStringParameter("password", userPsd);
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_REGISTER, reParams, requestCallBackEx);
    }
    /** acquisition Telpad Name Data */
    public static void getTelpadNameData(RequestCallBackEx<String> requestCallBackEx){
        RequestParams reParams = new RequestParams();
        // Sent with no parameters; the server works out the name from the request alone.
        XHttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, ServerConfig.SERVER_API_URL+getServerIP()+ServerConfig.GET_TELPAD_NAME, reParams, requestCallBackEx);
    }


}
