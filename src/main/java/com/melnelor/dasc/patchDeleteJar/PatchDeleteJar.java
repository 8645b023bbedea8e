/*
 * Deletes one fixed release version of each matching artifact from a repository server over HTTP.
 * It first GETs the directory listing at pathUrl as JSON and reads each entry's resourceURI from
 * the "data" array. It then sends a DELETE for a version subdirectory under each matching entry
 * and counts the successes. Only the DELETE requests carry the cookie header.
 */
package com.melnelor.dasc.patchDeleteJar;

import com.alibaba.fastjson.JSON;
import com.melnelor.dasc.helper.authentication.cas.httpcomponent.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;

public class PatchDeleteJar {
    /**
     * The -DpathUrl system property replaces this default listing URL.
     */
    public static final String pathUrl = System.getProperty("pathUrl", "http://203.0.113.10:22280/nexus/service/local/repositories/releases/content/com/melnelor/?isLocal&_dc=1597729217808");

    public static final String cookie = "NXSESSIONID=<NXSESSIONID>; sslvpn_sess_user=exampleuser; " +
            "sslvpn_auth_mode=0; screenResolution=1536x864; " +
            "jenkins-timestamper-offset=-28800000; " +
            "JSESSIONID.6f99463f=<JSESSIONID>; " +
            "sslvpn_sess_id=<SSLVPN_SESS_ID>; " +
            "experimentation_subject_id=<EXPERIMENTATION_SUBJECT_ID>; _gitlab_session=<GITLAB_SESSION>; event_filter=all; sidebar_collapsed=false; JSESSIONID.0f14aeed=<JSESSIONID>; beegosessionID=<BEEGOSESSIONID>; zentaosid=<ZENTAOSID>; _ga=<GA>; _gid=<GID>";


    public static void main(String[] args) throws Exception{
        // 构造请求
        HttpGet httpGet = new HttpGet(pathUrl);
        httpGet.setHeader("accept", "application/json");
        CloseableHttpResponse response = HttpClientUtil.execute(null, httpGet);
        // 获取返回数据，得到目录路径
        String data = HttpClientUtil.getResult(response);
        // "data" is read back as a JSON string so it can be split into per-entry strings, and each
        // entry is then parsed again as an object.
        String dataMap = JSON.parseObject(data).getString("data");//转为datamap
        List<String> pathMapList = JSON.parseArray(dataMap, String.class);
        List<String> deleteURIList = new ArrayList<>();
        for (String pathMap : pathMapList) {
            String resourceURI = JSON.parseObject(pathMap).getString("resourceURI");

            // The "dasc-sso" test must come first because any such path also contains "dasc-". In
            // the other order, ".../dasc-sso/" would get "2.10.6.RELEASE/" instead of
            // ".../dasc-sso/3.5.2.40.RELEASE/". Entries without "dasc-" are skipped.
            if (resourceURI.contains("dasc-sso")) {
                // The version is concatenated directly onto resourceURI, so the target path
                // depends on the trailing separator of the returned URI.
                deleteURIList.add(resourceURI + "3.5.2.40.RELEASE/");
            } else if (resourceURI.contains("dasc-")) {
                deleteURIList.add(resourceURI + "2.10.6.RELEASE/");
            }
        }
        // Only 204 responses are counted, so missing directories and failures do not change the
        // total.
        int count = 0;
        for (String deleteURI : deleteURIList) {
            System.out.println("即将删除目录：" + deleteURI);
            // 删除对应目录
            HttpDelete httpDelete = new HttpDelete(deleteURI);
            httpDelete.setHeader("cookie", cookie);
            CloseableHttpResponse result = HttpClientUtil.execute(null, httpDelete);
            // 204 means the directory was deleted, 404 means it was not there, and any other
            // status is reported as a failure without stopping the loop.
            if (result.getStatusLine().getStatusCode() == 204) {
                count ++;
                System.out.println("删除成功");
            } else if (result.getStatusLine().getStatusCode() == 404) {
                System.out.println("该目录不存在");
            } else {
                System.out.println("删除失败");
            }

        }
        System.out.println("共删除"+ count + "个目录");
    }
}
