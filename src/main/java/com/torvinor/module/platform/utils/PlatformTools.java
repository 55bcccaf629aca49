/*
 * Collects static helpers for the platform module: building a request header, looking up strings,
 * sending analytics and log reports enriched with the stored user and channel info, decoding
 * backslash-u escapes, reading and writing JSON files under a per-environment data folder, and
 * masking user names. The methods keep no state of their own and read singletons on each call.
 * getSPath, getSVersion and saveVersion all resolve folders through getDataFilePath, so data files
 * and version files land in sibling subfolders of one tree.
 */
package com.torvinor.module.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.PlatformHandler;
import com.torvinor.module.platform.PlatformModule;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.support.base.H;
import com.torvinor.support.base.KibanaDataReport;
import com.landaRen.sdk.analysis.AnalysisSDK;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.PathUtils;
import com.landaRen.support.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PlatformTools {

    public static final String PLATFORM_HEADER_KEY = "platform";
    public static final String PLATFORM_HEADER_VALUE = "true";

    /**
     * Starts from a new map holding only the platform=true pair and returns the result of
     * H.INSTANCE.getHeader on it.
     */
    public static Map<String, String> getPlatformHeader() {
        Map<String, String> header = new HashMap<>();
        header.put(PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);
        return H.INSTANCE.getHeader(header);
    }

    public static String getString(String strId) {
        // Null or empty ids return an empty string without reaching the PlatformHandler instance.
        if (TextUtils.isEmpty(strId)) {
            return "";
        }
        return PlatformHandler.Companion.getInstance().getString(strId);
    }

    /**
     * Shorthand for a report with no extra properties; properties is passed on as null.
     */
    public static void analysisReport(String event) {
        analysisReport(event, null);
    }

    public static void analysisReport(String event, Map<String, String> properties) {
        ComboLog.d("analysis report:" + event);
        UserData userData = SDKData.Companion.getInstance().getUserData();
        // openId stays empty when no user is stored, so reports sent before login still go out,
        // with a blank id.
        String openId = "";
        if (userData != null) {
            openId = userData.getOpenId();
        }
        Integer appId = InfoModuleHandler.Companion.getInstance().getAppId();
        // A missing app id falls back to 10 so the report always carries a numeric id string.
        if (appId == null) {
            appId = 10;
        }
        // Arguments are positional: app id, channel id, module version, event, open id, channel
        // version, device id, properties.
        AnalysisSDK.Companion.getInstance().report(appId.toString(),
                InfoModuleHandler.Companion.getInstance().getChannelId(),
                PlatformModule.INSTANCE.getModuleVersion(),
                event,
                openId,
                InfoModuleHandler.Companion.getInstance().getChannelVersion(),
                InfoModuleHandler.Companion.getInstance().getDeviceId(),
                properties);
    }

    /**
     * Mutates and returns the same map the caller passed in, so a null map throws. module is
     * always set; the channel fields and heart_beat are added only when a user is stored, and
     * open_id only when it is non-empty, so pre-login reports carry just module on top of the
     * caller's keys.
     */
    public static Map<String, Object> getKibanaData(Map<String, Object> data) {
        UserData userData = SDKData.Companion.getInstance().getUserData();
        data.put("module", "combo_login");
        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getOpenId())) {
                data.put("open_id", userData.getOpenId());
            }
            data.put("heart_beat", userData.getHeartBeat());
            data.put("channel_id", InfoModuleHandler.Companion.getInstance().getChannelId());
            data.put("channel_version", InfoModuleHandler.Companion.getInstance().getChannelVersion());
            data.put("game_biz", InfoModuleHandler.Companion.getInstance().getGameBiz());
        }
        return data;
    }

    public static void kibanaReport(Map<String, ?> data) {
        // The cast is unchecked; getKibanaData writes String and other values into the caller's
        // map, so that map must accept puts.
        KibanaDataReport.Companion.getInstance().report(getKibanaData((Map<String, Object>) data));
    }

    /**
     * Walks the input one position at a time: where a backslash, a u and four hex digits start,
     * those six characters become one char, and anything else is copied as is. Example: "x"
     * followed by backslash-u-0041 gives "xA", while backslash-u-12G4 fails the hex check and is
     * copied unchanged. Decoded chars are never rescanned, because i advances over the original
     * string. A null input throws on length().
     */
    public static String unicodeToCn(String unicodeStr) {

        StringBuilder sb = new StringBuilder();

        int i = 0;

        while (i < unicodeStr.length()) {

            String str = unicodeStr.substring(i);

            if (isStartWithUnicode(str)) {
                String ch = ustartToCn(str);
                sb.append(ch);
                // Skip the whole six-character escape; isStartWithUnicode has already ensured all
                // six characters exist.
                i += 6;
            } else {

                sb.append(unicodeStr.substring(i, i + 1));
                i++;
            }
        }
        String result = sb.toString();
        if (result.contains("\\\u3000")) {
            result = result.replaceAll("\\\\\u3000", "\u3000");
        }
        if (result.contains("\\n")) {
            result = result.replaceAll("\\\\\\\\n", "\n");
        }
        return result;
    }

    /**
     * Takes the four hex digits after the two-character prefix and decodes them as a hex integer;
     * four hex digits top out at 0xFFFF, so the cast to char never truncates.
     */
    private static String ustartToCn(String ustart) {

        String substring = ustart.substring(2, 6);

        String decode = "0x" + substring;

        Integer integer = Integer.decode(decode);

        char c = (char) integer.intValue();

        return String.valueOf(c);
    }

    private static final String singlePattern = "[0-9a-fA-F]";
    /**
     * Four hex-digit classes in a row; Pattern.matches must match the whole four-character slice,
     * so exactly four hex digits pass.
     */
    private static final String pattern = singlePattern + singlePattern + singlePattern + singlePattern;

    /**
     * 判断是否以unicode字符开头
     */
    private static boolean isStartWithUnicode(String str) {

        if ((null == str) || ("".equals(str))) {
            return false;
        }

        boolean b = str.startsWith("\\u");

        if (!b) {
            return false;
        }

        // 长度必须大于等于6
        if (str.length() < 6) {
            return false;
        }

        // 判断\ubf60a,不可以超出0-f范围，需要规约写法
        String pat = pattern;

        // Only the four characters right after the prefix are tested; what follows does not
        // matter, since the caller consumes exactly six.
        String hexDigits = str.substring(2, 6);

        return Pattern.matches(pat, hexDigits);
    }

    /**
     * 获取sPath，sdk自定义sp数据存储路径
     */
    public static String getSPath(Context context, String sName) {
        // Example: with neither oversea nor dev set, sName "user" resolves to the base data path,
        // the fixed SDK folder, then data/s/user.json.
        return getDataFilePath(context, "data") + sName + ".json";
    }

    /**
     * 获取缓存文件版本
     */
    public static int getSVersion(Context context, String sName) {
        // Same path scheme as saveVersion, so the two must change together.
        String versionPath = getDataFilePath(context, "version") + "version_" + sName + ".json";
        File fileVersion = new File(versionPath);
        // A missing file, an entity that parses to null and a read error all yield version 1, so 1
        // is the value for a name never saved.
        if (!fileVersion.exists()) {
            return 1;
        }
        try {
            String data = Tools.readByIs(new FileInputStream(fileVersion));
            PlatformApiServer.VersionEntity versionEntity = GsonUtils.toBean(data, PlatformApiServer.VersionEntity.class);
            return versionEntity == null ? 1 : versionEntity.getVersion();
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }

    }

    /**
     * Serialises version to JSON and writes it where getSVersion reads, replacing earlier content
     * since the stream is not opened in append mode. Failures are only printed, so the caller
     * cannot tell whether the save succeeded.
     */
    public static void saveVersion(Context context, String sName, int version) {
        String json = GsonUtils.toString(new PlatformApiServer.VersionEntity(version));
        String versionPath = getDataFilePath(context, "version") + "version_" + sName + ".json";
        OutputStream os = null;
        try {

            File versionFile = new File(versionPath);
            //先判断父文件夹是否存在
            File parentDir = versionFile.getParentFile();
            // Parent folders are created first; otherwise FileOutputStream throws
            // FileNotFoundException when the folder does not exist yet.
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (!versionFile.exists()) {
                versionFile.createNewFile();
            }

            os = new FileOutputStream(versionFile);
            byte[] buffers;
            // getBytes() uses the platform default charset.
            buffers = json.getBytes();
            os.write(buffers);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // os is still null when the failure came before the stream opened, so only an opened
            // stream is closed.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same write sequence as saveVersion but for any path; existing content is replaced and every
     * error is printed and dropped.
     */
    public static void saveSData(String data, String path) {
        ComboLog.d("save data :" + path);
        OutputStream os = null;
        try {

            File sFile = new File(path);
            //先判断父文件夹是否存在
            File parentDir = sFile.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (!sFile.exists()) {
                sFile.createNewFile();
            }

            os = new FileOutputStream(sFile);
            byte[] buffers;
            buffers = data.getBytes();
            os.write(buffers);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds a folder from the base data path, a fixed SDK folder, subDir and an "s" leaf that
     * gains "_os" and/or "_dev" suffixes, always ending in a separator. Example: subDir "version"
     * with both flags true ends in version/s_os_dev/, so oversea and dev builds keep separate
     * files.
     */
    private static String getDataFilePath(Context context, String subDir) {
        String dataFilePath = PathUtils.getDataFilePath(context) + "mihoyo_sdk/s/" + subDir + "/s";
        if (H.INSTANCE.isOversea()) {
            dataFilePath += "_os";
        }
        if (H.INSTANCE.isDev()) {
            dataFilePath += "_dev";
        }
        dataFilePath +=  File.separator;
        return dataFilePath;
    }

    /**
     * 获取用户名脱敏显示
     */
    public static String getAsteriskName(String userName, boolean truncate) {
        // In truncate mode names over six characters keep their first six plus "...", so
        // "abcdefgh" gives "abcdef...". Otherwise names of up to two characters come back whole;
        // longer ones keep first and last character and mask the middle with one star per
        // character, capped at four: "abcde" gives "a***e", "abcdefgh" gives "a****h", so masked
        // names never exceed six characters.
        if (TextUtils.isEmpty(userName)) {
            return "";
        }

        //截断模式：名字大于6个字时，超出部分显示为省略号
        if (truncate) {
            if (userName.length() <= 6) {
                return userName;
            }
            return userName.substring(0, 6) + "...";
        }

        if (userName.length() <= 2) {
            return userName;
        }
        String startName = userName.substring(0, 1);
        String endName = userName.substring(userName.length() - 1);
        userName = userName.substring(1, userName.length() - 1);
        StringBuilder asteriskName = new StringBuilder();
        if (userName.length() <= 4) {
            for (int i = 0; i < userName.length(); i++) {
                asteriskName.append("*");
            }
        } else {
            asteriskName.append("****");
        }
        return startName + asteriskName.toString() + endName;
    }

}
