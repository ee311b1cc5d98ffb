package com.lemon.faceu.plugin.camera.helper

import android.graphics.Point
import com.lemon.faceu.common.core.FuCore
import com.lemon.faceu.common.event.ReqResetCameraAllEvent
import com.lemon.faceu.sdk.event.EventBus
import com.lm.fucamera.action.CaptionAction
import com.lm.fucamera.camera.CameraController
import com.lm.fucamera.camera.CameraSettings
import com.lm.fucamera.config.CameraParameters
import com.lm.fucamera.display.CameraDisplay
import com.lm.fucamera.display.CameraView

class CameraViewHelper {
    companion object {
        /**
         * Every helper below tolerates a null view or a missing core and then does nothing or
         * returns a default.
         */
        fun getCameraCore(view: CameraView?): CameraController? {
            view?.fuCameraCore?.let { core ->
                return core.cameraController
            }
            return null
        }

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
            // Returns false both when the camera is closed and when no controller is reachable.
            return getCameraCore(view)?.isOpened ?: return false
        }

        fun startCamera(view: CameraView?): Boolean {
            // Start is never attempted while the core reports the camera unavailable; false means
            // either unavailable or no controller.
            if (FuCore.getCore().isCameraAvailable) {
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

        /**
         * This does not touch any view; it broadcasts a reset request to whichever subscriber
         * handles it.
         */
        fun postCameraEvent() {
            EventBus.getDefault().post(ReqResetCameraAllEvent())
        }

        fun runOnGlThread(view: CameraView?, task: Runnable) {
            // The task is dropped silently when the view is null.
            view?.runOnGLThread(task)
        }

        fun setRenderEnabled(view: CameraView?, enabled: Boolean) {
            val cam = getCameraCore(view)
            cam?.setRenderEnabled(enabled)
        }

        /**
         * An empty string stands in for a missing controller, so callers cannot tell that case
         * apart from a parameter whose value is empty.
         */
        fun getParameter(view: CameraView?, param: String): Any {
            val cam = getCameraCore(view)
            return cam?.getParameter(param) ?: ""
        }

        fun setFocusAt(view: CameraView?, focusLeft: Int, focusTop: Int, previewWidth: Int, previewHeight: Int) {
            // The left and top values become the point's x and y before delegating to
            // setFocusPoint.
            setFocusPoint(view, Point(focusLeft, focusTop), previewWidth, previewHeight)
        }

        private const val TAG = "CameraViewHelper"
    }
}
