/*
 * Builds a string of installed-app flags by hashing the package name of every app on the device
 * and checking each stored hash against that list. getInstalledAppFlags drives the flow: it gets
 * the application context, collects hashes of all installed packages, then walks the fixed hash
 * array in order. It emits one character per array entry, so the output length and order follow
 * the array, not the installed apps. Only hashes are compared; no package name is stored here.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断合作app是否已安装
 */
public class FriendAppAnalyzeHelper {
    /**
     * Set once by getInstance under the class lock and never cleared; the helper holds no other
     * instance state.
     */
    private static FriendAppAnalyzeHelper instance = null;

    // 合作app的包名拼上“.box”后的MD5值
    private static final String[] knownAppHashes = new String[]{
            "4e1fc03ae4ce80348a3d623c364d1fb1",
            "c92888e77d5f74eba072375b292f02c3",
            "193a1bee49281df6e575d68509c391ad",
            "659c3b081990ff1e75dece51d4e5647e",
            "a52766f601a9d9140d90996b0dfaff3f",
            "b8510188012519126c4dfc49dbcdbef0",
            "795a26103574e2ee89d4e1eef51a8b4c",
            "980690a2608a4e986aa6955a4d532bb2",
            "596b3ee6b4a11f457929467d88968a29",
            "d395528f21ae44dec36ee4fe811689ab",
            "a8b6f273f96a82dbabfd8914e03374c5",
            "b64067b999e7ff117d4fbfa22442fd8d",
            "1bd1d713bcd2eb4ea91843f3cbb9461b",
            "13f43138f3bfe4ede0086445b54ab0db",
            "f913d94928f74e41155aca4d4f7b57cf",
            "0cbcb4516e9b3bc79e0534a24cac243a",
            "94c6a642ffa478affc39cc6911e322a0",
            "3e33733d9d35184488d490d4b9801c20",
            "37f3996664f1d521870745a0295b4645",
            "bee5b19e42b2b734757846356f86f3e1",
            "aa2980e25305d3f709f74c02e872634c",
            "90d674fd9e965bc71eab734eb996dce7",
            "ecd07318b2010d23cfa8689e0e7901da",
            "cc3706c701bde3d7e8541ca979743c3b",
            "2ee2c49439796874196b6a59c0ab9794",
            "903df91319415bd2407c31b35592641c",
            "4e1fc03ae4ce80348a3d623c364d1fb1",
            "4455e2b008a9dedefdf4f42064941128",
            "cb3a21ff1a9756b25654100822189e4c",
            "7ca29211069d025dd7b49d95d8a639b0",
            "bb7265667cd0920eecf853afe2e78437",
            "e5fb970b853798e9e8cd080981c0a03d",
            "c005bc2f49204e99d45e0bdeecf3b64f",
            "c22f7f6dbea9f4e6171fb5d1de256e44",
            "7b588c00dd7a208de9c089ef96025263",
            "6eba4aa7bc87cc0e7e75110d834072cc",
            "9c2009280d0000f7b13667e2cdb10fbe",
            "5dc0a33d829d4807eec5becbbe4be4d1",
            "ba397f894025d4dfd788397299a5b223",
            "256512a0f17ce6b57c3db2c1020069db",
            "340c7c72124bc0159bf6f6ef5e719483",
            "cd43f598f690536412bb4f5b1f0d8c55",
            "bfa8b765e6bd763dcba3abdb05a90edc",
            "5731fbf62ca80b4fe197ae66249ca841",
            "844f3bb938ddd967ee4d197ff1ea7347",
    };

    public static FriendAppAnalyzeHelper getInstance() {
        if (instance == null) {
            synchronized (FriendAppAnalyzeHelper.class) {
                if (instance == null) {
                    instance = new FriendAppAnalyzeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取已安装包
     */
    private List<PackageInfo> queryInstalledPackages(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // Flag 0 asks for the basic package info only, which is enough because only packageName is
        // read.
        return pm.getInstalledPackages(0);
    }

    /**
     * 获取所有应用的包名散列
     */
    private List<String> getInstalledPackageHashes(Context ctx) {
        List<String> listHashes = new ArrayList<>();

        List<PackageInfo> listPackage = queryInstalledPackages(ctx);
        for (PackageInfo info : listPackage) {
            // The ".box" suffix must match how the stored hashes were built, or no entry would
            // ever match.
            listHashes.add(MD5Util.md5(info.packageName + ".box"));
        }
        return listHashes;
    }

    /**
     * 获取本机合作应用的安装标记，每个应用一位，已安装为1，否则为0
     */
    public String getInstalledAppFlags() {
        Context ctx = BaseApp.getAppContext();
        List<String> listHashes = getInstalledPackageHashes(ctx);
        StringBuilder flags = new StringBuilder();
        // Position i in the result answers for entry i of the array. For example, if only the
        // second and fifth hashes are found, the string starts 01001 and the rest are zeros.
        for (String hash : knownAppHashes) {
            // contains is a linear scan of the installed list, done once per stored hash.
            if (listHashes.contains(hash)) {
                flags.append(1);
            } else {
                flags.append(0);
            }
        }
        return flags.toString();
    }
}
