/*
 * Static wrappers that reach a CameraView's camera controller through its fuCameraCore and forward
 * calls to it. Most methods find the controller through getCameraCore, so a null view, core or
 * controller turns a command into a no-op and a query into null, false or an empty string. Several
 * methods are aliases: setFocusAt, focusAt, startAutoFocus and focusOnPoint all end in
 * setFocusPoint; meterAt and startAutoMetering end in setCenterPoint; and resumePreview ends in
 * resumeCamera. Only startCamera also checks the app-wide isCameraAvailable flag, and resetCamera
 * posts a ReqResetCameraAllEvent on the default EventBus without touching a view.
 */
package com.lemon.faceu.plugin.camera.helper

import android.graphics.Point
import com.lemon.faceu.common.core.AppContainer
import com.lemon.faceu.common.event.ReqResetCameraAllEvent
import com.lemon.faceu.sdk.event.EventBus
import com.lm.fucamera.capture.CaptureAction as CaptionAction
import com.lm.fucamera.controller.CameraController
import com.lm.fucamera.camera.CameraCapability
import com.lm.fucamera.camera.CameraSettings
import com.lm.fucamera.capture.CaptureRequest
import com.lm.fucamera.config.CameraConfig
import com.lm.fucamera.config.CameraParameters
import com.lm.fucamera.controller.CameraInfo
import com.lm.fucamera.display.CameraDisplay
import com.lm.fucamera.display.CameraView
import com.lm.fucamera.display.PictureOutput
import com.lm.fucamera.display.PreviewFrame

class CameraViewHelper {
    companion object {
        /**
         * This exposes the companion object itself as a static field, so Java callers can reach
         * these non-static companion methods through CameraViewHelper.INSTANCE.
         */
        @JvmField val INSTANCE = this

        /**
         * It returns null when the view is null, its fuCameraCore is null, or that core's
         * cameraController is null.
         */
        fun getCameraCore(view: CameraView?): CameraController? {
            view?.fuCameraCore?.let { core ->
                return core.cameraController
            }
            return null
        }

        /**
         * It walks the same view, core and controller chain as getCameraCore and returns null at
         * any missing link, then reads cameraSettings from the controller.
         */
        fun getCameraSettings(view: CameraView?): CameraSettings? {
            view?.fuCameraCore?.let { core ->
                core.cameraController?.let { controller ->
                    return controller.cameraSettings
                }
            }

            return null
        }

        fun setZoomLevel(view: CameraView?, level: Float) {
            val cam = getCameraCore(view)
            cam?.setZoomLevel(level)
        }

        /**
         * CaptionAction is the import alias of CaptureAction, so this forwards a capture action to
         * the controller.
         */
        fun setCaptionAction(view: CameraView?, action: CaptionAction) {
            val cam = getCameraCore(view)
            cam?.setCaptionAction(action)
        }

        fun setCenterPoint(view: CameraView?, point: Point, previewWidth: Int, previewHeight: Int) {
            val cam = getCameraCore(view)
            cam?.setCenterPoint(point, previewWidth, previewHeight)
        }

        fun setFlagEnabled(view: CameraView?, enabled: Boolean) {
            val cam = getCameraCore(view)
            cam?.setFlagEnabled(enabled)
        }

        fun isCameraOpened(view: CameraView?): Boolean {
            // It returns false when no controller can be found, and otherwise the controller's own
            // isOpened value.
            return getCameraCore(view)?.isOpened ?: return false
        }

        fun startCamera(view: CameraView?): Boolean {
            // The app-wide availability flag is checked first, so start is not called while it is
            // false; a missing controller also gives false.
            if (AppContainer.getInstance().isCameraAvailable) {
                getCameraCore(view)?.let {
                    return it.start()
                }
            }

            return false
        }

        fun resumeCamera(view: CameraView?) {
            val cam = getCameraCore(view)
            cam?.resume()
        }

        fun setFocusPoint(view: CameraView?, point: Point, previewWidth: Int, previewHeight: Int) {
            val cam = getCameraCore(view)
            cam?.setFocusPoint(point, previewWidth, previewHeight)
        }

        fun setPreviewEnabled(view: CameraView?, enabled: Boolean) {
            val cam = getCameraCore(view)
            cam?.setPreviewEnabled(enabled)
        }

        fun releaseCamera(view: CameraView?) {
            val cam = getCameraCore(view)
            cam?.releaseCamera()
        }

        fun setCameraCallback(view: CameraView?, callback: CameraDisplay.CameraCallback) {
            val cam = getCameraCore(view)
            cam?.setCameraCallback(callback)
        }

        fun applyParameters(view: CameraView?, parameters: CameraParameters, callback: CameraController.Callback) {
            val cam = getCameraCore(view)
            cam?.applyParameters(parameters, callback)
        }

        fun postCameraEvent() {
            EventBus.getDefault().post(ReqResetCameraAllEvent())
        }

        /**
         * This goes straight to the view rather than to the controller, so it works without an
         * open camera; a null view drops the task.
         */
        fun runOnGlThread(view: CameraView?, task: Runnable) {
            view?.runOnGLThread(task)
        }

        fun setRenderEnabled(view: CameraView?, enabled: Boolean) {
            val cam = getCameraCore(view)
            cam?.setRenderEnabled(enabled)
        }

        fun getParameter(view: CameraView?, param: String): Any {
            val cam = getCameraCore(view)
            // An empty string comes back both when there is no controller and when the controller
            // returns null for the parameter, so callers cannot tell those two cases apart.
            return cam?.getParameter(param) ?: ""
        }

        fun setFocusAt(view: CameraView?, focusLeft: Int, focusTop: Int, previewWidth: Int, previewHeight: Int) {
            setFocusPoint(view, Point(focusLeft, focusTop), previewWidth, previewHeight)
        }

        /**
         * It gives the same result as getCameraCore.
         */
        fun getController(view: CameraView?): CameraController? = getCameraCore(view)

        /**
         * Resetting the camera is the reset request: its subscribers release their cameras.
         */
        fun resetCamera() = postCameraEvent()

        fun openCamera(view: CameraView?, config: CameraConfig, callback: CameraController.OpenCallback) {
            getCameraCore(view)?.open(config, callback)
        }

        fun stopCamera(view: CameraView?) {
            getCameraCore(view)?.stop()
        }

        fun setFrameListener(view: CameraView?, listener: PreviewFrame.Listener?) {
            getCameraCore(view)?.setFrameListener(listener)
        }

        /**
         * true only pauses: the preview stops and the camera stays open for a restart; false
         * releases the camera.
         */
        fun setPaused(view: CameraView?, paused: Boolean) {
            // Without a controller the method returns before either branch, so neither stop nor
            // release happens.
            val cam = getCameraCore(view) ?: return
            if (paused) cam.stop() else cam.releaseCamera()
        }

        fun focusAt(view: CameraView?, point: Point, previewWidth: Int, previewHeight: Int) =
            setFocusPoint(view, point, previewWidth, previewHeight)

        /**
         * The x and y pair becomes one Point; for example, meterAt(v, 30, 50, 720, 1280) passes
         * Point(30, 50) with a 720 by 1280 preview to setCenterPoint.
         */
        fun meterAt(view: CameraView?, x: Int, y: Int, previewWidth: Int, previewHeight: Int) =
            setCenterPoint(view, Point(x, y), previewWidth, previewHeight)

        fun setFocusMode(view: CameraView?, focus: Boolean) {
            getCameraCore(view)?.setFocusMode(focus)
        }

        fun setExposureLocked(view: CameraView?, locked: Boolean) {
            getCameraCore(view)?.setExposureLocked(locked)
        }

        /**
         * The task runs on the GL thread once the view's surface exists; it is dropped when the
         * view is null.
         */
        fun runWhenReady(view: CameraView?, task: Runnable) {
            view?.fuCameraCore?.runWhenReady(task)
        }

        /**
         * It returns null when either the controller or its cameraInfo is missing.
         */
        fun getCameraInfo(view: CameraView?): CameraInfo? = getCameraCore(view)?.cameraInfo

        fun startAutoFocus(view: CameraView?, point: Point, previewWidth: Int, previewHeight: Int) =
            setFocusPoint(view, point, previewWidth, previewHeight)

        fun startAutoMetering(view: CameraView?, point: Point, previewWidth: Int, previewHeight: Int) =
            setCenterPoint(view, point, previewWidth, previewHeight)

        fun focusOnPoint(view: CameraView?, point: Point, previewWidth: Int, previewHeight: Int) =
            setFocusPoint(view, point, previewWidth, previewHeight)

        fun getCapability(view: CameraView?): CameraCapability? = getCameraCore(view)?.capability

        fun resumePreview(view: CameraView?) = resumeCamera(view)

        /**
         * Image type 1 takes a picture with the camera, any other type the current preview frame;
         * the request's callback gets it through a PictureOutput.
         */
        fun takePicture(view: CameraView?, request: CaptureRequest) {
            // Without a controller no PictureOutput is built and the request is never handed to
            // the camera.
            val cam = getCameraCore(view) ?: return
            val output = PictureOutput(request)
            if (request.imageType == 1) cam.setCaptionAction(output) else cam.captureFrame(output)
        }

        private const val TAG = "CameraViewHelper"
    }
}
