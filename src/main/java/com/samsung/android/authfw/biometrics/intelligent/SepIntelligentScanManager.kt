/*
 * Bridges BioIntelligentScanManager to SemBiometricsManager: the request bytes are wrapped in a
 * CryptoObject, an authentication request is started, and the platform's callbacks are forwarded
 * to the caller's callback. The View overload first turns the view's window position, size and
 * window token into a Bundle, then calls the Bundle overload. The Bundle overload runs any bundle
 * through resizingView. resizingView caps the width and height at a 16:9 area derived from the
 * display metrics and removes the window token before the bundle reaches the platform. Display
 * metrics are read fresh from the WindowManager each time they are needed, and the only state kept
 * is the SemBiometricsManager instance.
 */
package com.samsung.android.authfw.biometrics.intelligent

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.UserHandle
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.view.WindowManager
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIntelligentScanManager
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.biometrics.SemBiometricsManager

/**
 * For applying implement authenticate method from BioIntelligentScanManager class.
 */

class SepIntelligentScanManager(val context: Context) : BioIntelligentScanManager {
    /**
     * Created once per instance from the constructor's context and shared by every authenticate
     * call.
     */
    private val semBiometricsManager: SemBiometricsManager =
        SemBiometricsManager.createInstance(context)

    /**
     * Position, size and token are read from the view at the moment of the call, so they reflect
     * its layout and attachment state at that point.
     */
    override fun authenticate(
        requestData: ByteArray,
        cancel: CancellationSignal,
        callback: BioIntelligentScanManager.AuthenticationCallback,
        preview: View) {
        authenticate(requestData, cancel, callback, getPreviewBundle(preview))
    }

    override fun authenticate(
        requestData: ByteArray,
        cancel: CancellationSignal,
        callback: BioIntelligentScanManager.AuthenticationCallback,
        bundle: Bundle?
    ) {
        // Error, failure and help events pass through unchanged; only the success event is
        // reshaped.
        val semIntelligentScanCallback = object: SemBiometricsManager.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                callback.onAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationFailed() {
                callback.onAuthenticationFailed()
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                callback.onAuthenticationHelp(helpCode, helpString)
            }

            override fun onAuthenticationSucceeded(result: SemBiometricsManager.AuthenticationResult?) {
                // Success is always reported to the caller, but with null response data when the
                // result, its crypto object or its fidoResultData is missing or empty.
                var responseData: ByteArray? = null
                if (result != null && result.cryptoObject != null) {
                    if (result.cryptoObject.fidoResultData == null || result.cryptoObject.fidoResultData.size == 0) {
                        Logger.w(TAG, "face fido response data is null or 0")
                    } else {
                        responseData = result.cryptoObject.fidoResultData
                    }
                } else {
                    Logger.w(TAG, "iris result null")
                }
                callback.onAuthenticationSucceeded(responseData)
            }
        }
        // The request bytes go in as the CryptoObject's second argument, with null as the first.
        val cryptoObject =  SemBiometricsManager.CryptoObject(null, requestData)
        // The request is made for the calling process's user id, and a null bundle is passed
        // through as null instead of being resized.
        semBiometricsManager.authenticate(17,
            cryptoObject, cancel, semIntelligentScanCallback, null, UserHandle.myUserId(),
            if (bundle != null) resizingView(bundle) else null)
    }

    private fun getDisplayMetrics(): DisplayMetrics? {
        val displayMetrics = DisplayMetrics()
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    /**
     * Computes the size cap for the preview. The width is the shorter display side, truncated to a
     * multiple of the rounded density, and the height is that width divided by 16/9. For example,
     * 1080x2340 at density 3.0 gives roundDensity 3 and viewWidth 1080/3 = 360. viewHeight is then
     * 360/1.7777 = 202, for a result of 1080x606.
     */
    private fun getMinimumViewSize(): Size {
        val displayMetrics = getDisplayMetrics() ?: return Size(0,0)
        val roundDensity = Math.round(displayMetrics.density);
        val width: Int = displayMetrics.widthPixels
        val height: Int = displayMetrics.heightPixels
        var viewWidth: Int
        var viewHeight: Int

        // The shorter display side is used as the width of a 16:9 area
        if (width < height) {
            viewWidth = width / roundDensity;
            viewHeight = (viewWidth / 1.77777777f).toInt()
        } else {
            viewWidth = height / roundDensity;
            viewHeight = (viewWidth / 1.77777777f).toInt()
        }
        return Size(viewWidth * roundDensity, viewHeight * roundDensity)
    }

    /**
     * Writes its values under the same keys that resizingView and the companion constants read,
     * and adds a preview flag set to true.
     */
    private fun getPreviewBundle(view: View): Bundle {
        val bundle = Bundle()
        val windowLocation = intArrayOf(0, 0)
        view.getLocationInWindow(windowLocation)
        bundle.putBoolean("preview", true)
        bundle.putInt("x", windowLocation[0])
        bundle.putInt("y", windowLocation[1])
        bundle.putInt("width", view.width)
        bundle.putInt("height", view.height)
        bundle.putBinder("windowToken", view.windowToken)
        return bundle
    }

    /**
     * Missing width or height keys read as 0 through Bundle.getInt, which triggers the warning
     * below and then stores 0.
     */
    private fun resizingView(bundle: Bundle?): Bundle? {
        val viewHeight = bundle?.getInt(KEY_VIEW_HEIGHT)
        val viewWidth = bundle?.getInt(KEY_VIEW_WIDTH)
        if (bundle == null) {
            Logger.d(TAG, "view is null")
            return null
        } else {
            Logger.d(TAG, "View Size{width : $viewWidth, height : $viewHeight}")
        }
        val minimumViewSize = getMinimumViewSize()
        // Warning only: an undersized view is logged and kept as is, never enlarged.
        if ((viewHeight ?: 0) < minimumViewSize.height || (viewWidth ?: 0) < minimumViewSize.width) {
            Logger.w(
                TAG,
                "Invalid Preview size. Preview's proper size:${minimumViewSize.width}x${minimumViewSize.height}, " +
                        "but app's size:${viewWidth}x${viewHeight}")
        }
        val displayMetrics = getDisplayMetrics() ?: return null
        Logger.d(
            TAG,
            "Display width : ${displayMetrics.widthPixels}, height : ${displayMetrics.heightPixels}")
        // Each dimension becomes the smaller of the app's value and the cap. For example, an app
        // width of 1440 against a cap of 1080 becomes 1080, while a height of 500 against 606
        // stays 500.
        val intent = if (viewWidth ?: 0 > minimumViewSize.width) minimumViewSize.width else viewWidth!!
        val navigable = if (viewHeight ?: 0 > minimumViewSize.height) minimumViewSize.height else viewHeight!!
        bundle.putInt("width", intent)
        bundle.putInt("height", navigable)
        // The bundle that is handed on carries no window token, even when the caller's bundle
        // included one.
        if (bundle.getBinder(KEY_VIEW_TOKEN)!=null){
            bundle.remove(KEY_VIEW_TOKEN)
        }
        Logger.d(
            TAG,
            "bundle{x : ${bundle.getInt(
                KEY_VIEW_X)}, y : ${bundle.getInt(
                KEY_VIEW_Y)}, width : ${bundle.getInt(
                KEY_VIEW_WIDTH)}, height : ${bundle.getInt(
                KEY_VIEW_HEIGHT)}, windowToken : ${bundle.getBinder(
                KEY_VIEW_TOKEN)}}")
        return bundle
    }

    /**
     * These keys match those written by getPreviewBundle, so the two methods must be kept in step.
     */
    companion object {
        private const val TAG = "SepIntelligentScanManager"
        private const val KEY_VIEW_HEIGHT = "height"
        private const val KEY_VIEW_WIDTH = "width"
        private const val KEY_VIEW_TOKEN = "windowToken"
        private const val KEY_VIEW_X = "x"
        private const val KEY_VIEW_Y = "y"
    }
}
