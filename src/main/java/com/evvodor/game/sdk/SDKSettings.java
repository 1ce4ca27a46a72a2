/*
 * Mutable SDK configuration read through GameSDK.getSettings(): the debug flag decides which host
 * ApiEndpoints returns, and the payment version becomes a segment of RechargeActivity's page URLs.
 * Third-party login options live in one int bitmask that is changed only by setting or clearing
 * bits, and each check tests one bit. The fields are package-private, so code in the same package
 * can write them without going through the setters.
 */
package com.evvodor.game.sdk;

public class SDKSettings {
    /**
     * Each option is a separate bit (1, 8, 16), so they combine with |, e.g. FB | LINE is 17.
     */
    public static final int THIRD_SUPPORT_FB = 1;
    public static final int THIRD_SUPPORT_GOOGLE = 1 << 3;
    public static final int THIRD_SUPPORT_LINE = 1 << 4;

    boolean isDebug = false;
    int thirdSupportSpec = 0;
    public boolean enableGuest = true;
    /**
     * V4 by default so payment URLs work without a setter call; setting null later makes
     * RechargeActivity's toString call throw.
     */
    PaymentVersion paymentVersion = PaymentVersion.V4;

    boolean debugToast=false;

    /**
     * Static, so it changes the global logger level for the whole process regardless of any
     * settings instance.
     */
    public static void enableDebugLogging(boolean enable) {
        util.Logger.logLevel = enable ? util.Logger.debugLevel : util.Logger.normalLevel;
    }

    public PaymentVersion getPaymentVersion() {
        return paymentVersion;
    }

    /**
     * @return 当前启用的第三方登陆协议索引，见三方登陆开关定义
     */
    public int getThirdSupportSpec() {
        return thirdSupportSpec;
    }

    /**
     * Counts enabled options: each n &= n - 1 clears the lowest set bit. For 17 (10001) the loop
     * runs 17 to 16 to 0, giving 2, and a mask with bit 31 set is negative and gives 0.
     */
    public int getThirdSupportSum(){
        int n =thirdSupportSpec;
        int c = 0;
        for (; n > 0;  c++)
            n &= (n - 1);
        return c;
    }

    /**
     * @return 是否为调试模式
     */
    public boolean isDebug() {
        return isDebug;
    }

    public boolean isDebugToast() {
        return debugToast;
    }

    public boolean isEnableGuest() {
        return enableGuest;
    }

    /**
     * @return 是否开启Facebook登陆入口
     */
    public boolean isFbEnable() {
        return (this.thirdSupportSpec & SDKSettings.THIRD_SUPPORT_FB) != 0;
    }

    /**
     * @return 是否开启Google登陆入口
     */
    public boolean isGoogleEnable() {
        return (this.thirdSupportSpec & SDKSettings.THIRD_SUPPORT_GOOGLE) != 0;
    }

    /**
     * @return 是否开启Line登陆入口
     */
    public boolean isLineEnable() {
        return (this.thirdSupportSpec & SDKSettings.THIRD_SUPPORT_LINE) != 0;
    }

    /**
     * 关闭某种第三方协议入口
     *
     * @param protocolType 第三方协议的类型，具体参见THIRD_SUPPORT_xxx
     */
    public void removeThirdSupport(int protocolType) {
        // Clearing a bit that is not set changes nothing, and a combined mask clears every bit in
        // it at once.
        this.thirdSupportSpec &= ~protocolType;
    }


    /**
     * 请求开启某各第三方登陆入口
     *
     * @param protocolType 第三方协议的类型，具体参见THIRD_SUPPORT_xxx
     */
    public void requestThirdSupport(int protocolType) {
        // Setting an already-set bit changes nothing, so repeated requests do not change the count
        // returned by getThirdSupportSum.
        this.thirdSupportSpec |= protocolType;
    }

    /**
     * 设置为调试模式，调试模式时使用开发环境服务
     *
     * @param isDebug 是否为调试模式
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setDebugToast(boolean debugToast) {
        this.debugToast = debugToast;
    }

    public void setEnableGuest(boolean enableGuest) {
        this.enableGuest = enableGuest;
    }

    /**
     * 开启FB登陆入口
     *
     * @param fbEnable 是否开启
     * @deprecated 使用{@link #requestThirdSupport(int)}代替。
     */
    @Deprecated
    public void setFBEnable(boolean fbEnable) {
        // Kept for older callers; it only sets or clears the Facebook bit through the same mask
        // methods.
        if (fbEnable)
            requestThirdSupport(THIRD_SUPPORT_FB);
        else
            removeThirdSupport(THIRD_SUPPORT_FB);
    }

    /**
     * 开启Google登陆入口
     *
     * @param googleEnable 是否开启
     * @deprecated 使用{@link #requestThirdSupport(int)}代替。
     */
    @Deprecated
    public void setGoogleEnable(boolean googleEnable) {
        if (googleEnable)
            requestThirdSupport(THIRD_SUPPORT_GOOGLE);
        else
            removeThirdSupport(THIRD_SUPPORT_GOOGLE);
    }

    /**
     * 开启Line登陆入口
     *
     * @param lineEnable 是否开启
     * @deprecated 使用{@link #requestThirdSupport(int)}代替。
     */
    @Deprecated
    public void setLineEnable(boolean lineEnable) {
        if (lineEnable)
            requestThirdSupport(THIRD_SUPPORT_LINE);
        else
            removeThirdSupport(THIRD_SUPPORT_LINE);
    }

    /**
     * 设置支付版本
     *
     * @param paymentVersion 支付版本
     */
    public void setPaymentVersion(PaymentVersion paymentVersion) {
        this.paymentVersion = paymentVersion;
    }

}
