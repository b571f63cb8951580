/*
 * Stand-in for the native key library libndk.so. VpnApplication loads it and reads the AppId,
 * AppSecret, DES key, CA certificate and billing public key from it. The real library's values are
 * hidden from readers and stay hidden; these are stand-in values of its own: the AppId, AppSecret
 * and DES key that the backend stand-in shares (see the shared conventions), a self-signed
 * certificate made for this stand-in ("VPN stand-in CA") and a freshly generated RSA public key
 * (Base64 of its X.509 SubjectPublicKeyInfo). No private key belonging to either was kept.
 */
#include <jni.h>

static const char CA_PEM[] =
    "-----BEGIN CERTIFICATE-----\n"
    "MIICEDCCAXmgAwIBAgIUBc90ebuzXH3/u2Bo3AlgZj0g+PIwDQYJKoZIhvcNAQEL\n"
    "BQAwGjEYMBYGA1UEAwwPVlBOIHN0YW5kLWluIENBMB4XDTI2MTIxMjA3MTc1MFoX\n"
    "DTM2MTIwOTA3MTc1MFowGjEYMBYGA1UEAwwPVlBOIHN0YW5kLWluIENBMIGfMA0G\n"
    "CSqGSIb3DQEBAQUAA4GNADCBiQKBgQDaXNIZXgi53HNLsDKkYliD/spzH+lhWaQw\n"
    "QWENfxd4vNNoO0YXrgUfYAOUdK06ctbJ8Hj7vkDowuqrHn5Y6TmYc9BH/pDzVYXG\n"
    "lF3ikjvM6SfK/dDPiICaEKuMN41twnjcXmxXo5htCxebVxnZPBZM0ukvtfPvYdMP\n"
    "LYBAwFR1KwIDAQABo1MwUTAdBgNVHQ4EFgQUvlcUM/MAVn/OI3ppyeSRVZzAF5Mw\n"
    "HwYDVR0jBBgwFoAUvlcUM/MAVn/OI3ppyeSRVZzAF5MwDwYDVR0TAQH/BAUwAwEB\n"
    "/zANBgkqhkiG9w0BAQsFAAOBgQCAKsRBJFAXLlZH1rMIFcVV4LsmejWwfrYqD8zO\n"
    "bwT4pNMMgPzCH+2rCNqxNfn/+wd1sv2WvBnJAJuQ7InbrUGE+Hld9JB8Ln4QibZP\n"
    "t3WHmzzdbvk0g9uZO9q1c74opA0cHwc9vXS/grsgQMDQr3PcCDns+NrHdOlbGG+n\n"
    "Wm4ITw==\n"
    "-----END CERTIFICATE-----\n";

static const char PUBLIC_KEY[] =
    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtEyOWWnFUwHWmVXVOwYOq7CdW164WUso3oiJixSnwIzxxMRE78RhpQ+hC+WrSrnIsVM2/Ne38Sg6lnRnEsUmib2NYXb+aGEWLKiBEd7U6b1DC31Z+muD+LCx/s5OrkhlAFuvG68WjOYGNn1ds/xYzd0WT3rSTJy+7sE1m1eyoRDu2h5EwBgsO7hk4OCgRvybdgeXYiIRzY2XaGTwyvs+PYsqFgIHMjv9dnbMvSyQh3dhDK0CCBJ0F+Ww0PqZFWZV6ZNRghbbItfqbQmcsUdsGRR6xjU46CHl11bN0QetgO0RrdVWY0hnGm09GeBFt+cwdkZL9rPIVB9iC3OqWPg1mQIDAQAB";

JNIEXPORT jstring JNICALL
Java_com_lordetor_vpn_VpnApplication_getAppId(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "standin-app-id");
}

JNIEXPORT jstring JNICALL
Java_com_lordetor_vpn_VpnApplication_getAppSecret(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "standin-app-secret");
}

JNIEXPORT jstring JNICALL
Java_com_lordetor_vpn_VpnApplication_getDESKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "St4ndIn8");
}

JNIEXPORT jstring JNICALL
Java_com_lordetor_vpn_VpnApplication_getCAStr(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, CA_PEM);
}

JNIEXPORT jstring JNICALL
Java_com_lordetor_vpn_VpnApplication_getPublicKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, PUBLIC_KEY);
}
