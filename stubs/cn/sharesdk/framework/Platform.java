// Stand-in for ShareSDK's Platform (a sharing service, not rebuilt here): the platform a share went to, as the
// share listeners name it.
package cn.sharesdk.framework;

public class Platform {
}
