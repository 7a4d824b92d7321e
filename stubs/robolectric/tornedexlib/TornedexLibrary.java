/*
 * Robolectric shadows that replace the SDK's native methods with Java code working on this class's
 * static state; camera frames and touches arrive through the OFAndroid shadows and are passed back
 * to the SDK objects by reflection.
 */
package tornedexlib;

import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the SDK's native library (libTornedexSDK with libtrack: tracker, renderer and
 * camera frame pump), as Robolectric shadows of the classes whose methods are native; they are
 * registered in robolectric.properties.
 *
 * It keeps the modules registered by TornedexSDK and the references added to tracking. Each
 * camera frame is measured for the frame rate, kept for getARGBFrame (NV21 to ARGB) and handed
 * to cloud recognition; while tracking runs, a reference is seen in a frame when the frame's
 * bytes contain its tracking data, the results go to the tracking module and the render pass of
 * ContentRenderer runs. A content is drawn centred where its reference was seen, half the frame
 * wide times its scale; touches are picked against that and routed to the renderer.
 *
 * The tracking free trial is over after TRIAL_SPAN_MS of running tracking, counted over the
 * camera frames; nothing resets it.
 */
public class TornedexLibrary {

	static final long TRIAL_SPAN_MS = 5 * 60 * 1000;

	/* ContentRenderer's touch codes */
	private static final int TOUCH_UP = 1, TOUCH_DOWN = 2, TOUCH_MOVE = 3;
	private static final int GL_TRIANGLES = 4;
	private static final int FPS_WINDOW = 10;

	private static Object sCloudRecognition, sCamera, sTracking, sContentRenderer;
	private static final Map<Integer, byte[]> sReferences = new LinkedHashMap<Integer, byte[]>();
	private static int sNextReferenceId = 0, sNextContentId = 1;
	private static boolean sTrackingRuns, sFrozen;

	private static byte[] sFrame;
	private static int sFrameWidth, sFrameHeight;
	private static final ArrayDeque<Long> sFrameTimes = new ArrayDeque<Long>();
	private static long sTrackingSpan;

	static synchronized void newFrame(byte[] nv21, int width, int height) {
		long now = SystemClock.uptimeMillis();
		if (sTrackingRuns && !sFrameTimes.isEmpty())
			sTrackingSpan += now - sFrameTimes.peekLast();
		sFrameTimes.addLast(now);
		if (sFrameTimes.size() > FPS_WINDOW)
			sFrameTimes.removeFirst();
		if (sFrozen)
			return;
		sFrame = nv21;
		sFrameWidth = width;
		sFrameHeight = height;

		if (sCloudRecognition != null)
			callInstanceMethod(sCloudRecognition, "receiveNewFrame", ClassParameter.from(int.class, width),
					ClassParameter.from(int.class, height), ClassParameter.from(float.class, frameRate()));

		if (sTrackingRuns && sTrackingSpan >= TRIAL_SPAN_MS)
			callStaticMethod(sdkClass(), "onTrackingFreeTrialExpired");
		if (!sTrackingRuns)
			return;

		callInstanceMethod(sTracking, "resetFrameResults");
		for (Map.Entry<Integer, byte[]> reference : sReferences.entrySet()) {
			int at = indexOf(nv21, reference.getValue());
			if (at >= 0) {
				// Where the reference was seen: its column and row in the frame.
				int x = at % width, y = at < width * height ? at / width : (at - width * height) / width * 2;
				byte[] result = ByteBuffer.allocate(8).putInt(x).putInt(y).array();
				callInstanceMethod(sTracking, "addFrameResult", ClassParameter.from(int.class, reference.getKey()),
						ClassParameter.from(byte[].class, result));
			}
		}
		callInstanceMethod(sTracking, "updateTrackedItems");
		callInstanceMethod(sContentRenderer, "updateTrackedContents");
		callInstanceMethod(sContentRenderer, "drawTrackingResults", ClassParameter.from(int.class, GL_TRIANGLES));
	}

	private static float frameRate() {
		if (sFrameTimes.size() < 2)
			return 0;
		long span = sFrameTimes.peekLast() - sFrameTimes.peekFirst();
		return span > 0 ? (sFrameTimes.size() - 1) * 1000f / span : 0;
	}

	private static int indexOf(byte[] data, byte[] pattern) {
		outer:
		for (int i = 0; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static Class<?> sdkClass() {
		try {
			return Class.forName("com.tornedex.TornedexSDK", false, TornedexLibrary.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Id of the topmost drawn content under the view point, or 0.
	 */
	private static int contentAt(float viewX, float viewY) {
		View view = getStaticField(sdkClass(), "mCameraView");
		if (sFrame == null || view == null || view.getWidth() == 0 || view.getHeight() == 0)
			return 0;
		float x = viewX * sFrameWidth / view.getWidth(), y = viewY * sFrameHeight / view.getHeight();
		float referenceWidth = sFrameWidth / 2f;
		int found = 0;
		List<?> tracked = getStaticField(sTracking.getClass(), "trackedReferences");
		for (Object item : tracked) {
			Object result = getField(item, "mResult");
			if (result == null)
				continue;
			ByteBuffer at = ByteBuffer.wrap((byte[]) getField(result, "mResultBytes"));
			float refX = at.getInt(), refY = at.getInt();
			for (Object content : (List<?>) callInstanceMethod(item, "getContents")) {
				if ((Integer) getField(content, "mStatus") != 2)
					continue;
				float[] scale = getField(content, "mScale"), translation = getField(content, "mTranslation");
				float cx = refX + translation[0] * referenceWidth, cy = refY - translation[1] * referenceWidth;
				if (Math.abs(x - cx) <= scale[0] * referenceWidth / 2 && Math.abs(y - cy) <= scale[1] * referenceWidth / 2)
					found = getField(content, "mContentID");
			}
		}
		return found;
	}

	static synchronized void touch(int event, float x, float y) {
		if (event == TOUCH_DOWN && sCamera != null)
			callInstanceMethod(sCamera, "onTouchDown");
		if (sContentRenderer != null)
			callInstanceMethod(sContentRenderer, "testReferences", ClassParameter.from(int.class, event),
					ClassParameter.from(int.class, contentAt(x, y)));
	}

	@Implements(className = "com.tornedex.TornedexSDK")
	public static class ShadowTornedexSDK {
		@Implementation
		protected static void registerCloudRecognition(Object recognition) {
			sCloudRecognition = recognition;
		}

		@Implementation
		protected static void registerCamera(Object camera) {
			sCamera = camera;
		}

		/**
		 * A new tracking module starts with an empty tracker.
		 */
		@Implementation
		protected static void registerTracking(Object tracking) {
			synchronized (TornedexLibrary.class) {
				sTracking = tracking;
				sReferences.clear();
				sTrackingRuns = false;
			}
		}

		@Implementation
		protected static void registerContentRenderer(Object contentRenderer) {
			sContentRenderer = contentRenderer;
		}
	}

	@Implements(className = "com.tornedex.ImplTornedexTracking")
	public static class ShadowImplTornedexTracking {
		@Implementation
		protected boolean startTrackingInternal() {
			synchronized (TornedexLibrary.class) {
				sTrackingRuns = true;
			}
			return true;
		}

		@Implementation
		protected boolean stopTrackingInternal() {
			synchronized (TornedexLibrary.class) {
				sTrackingRuns = false;
			}
			return true;
		}

		@Implementation
		protected void clearTrackingInternal() {
			synchronized (TornedexLibrary.class) {
				sReferences.clear();
			}
		}

		@Implementation
		protected int addReference(byte[] trackingData, int trackingDataSize) {
			if (trackingData == null || trackingDataSize <= 0)
				return -1;
			synchronized (TornedexLibrary.class) {
				sReferences.put(sNextReferenceId, Arrays.copyOf(trackingData, trackingDataSize));
				return sNextReferenceId++;
			}
		}

		@Implementation
		protected void removeReference(int referenceId) {
			synchronized (TornedexLibrary.class) {
				sReferences.remove(referenceId);
			}
		}
	}

	@Implements(className = "com.tornedex.ImplTornedexCloudRecognition")
	public static class ShadowImplTornedexCloudRecognition {
		/**
		 * The last camera frame, NV21 converted to ARGB.
		 */
		@Implementation
		protected void getARGBFrame(int[] argb) {
			synchronized (TornedexLibrary.class) {
				int w = sFrameWidth, h = sFrameHeight;
				for (int row = 0; row < h; row++) {
					for (int col = 0; col < w; col++) {
						int y = sFrame[row * w + col] & 0xff;
						int uv = w * h + (row >> 1) * w + (col & ~1);
						int v = (sFrame[uv] & 0xff) - 128, u = (sFrame[uv + 1] & 0xff) - 128;
						int r = clamp(y + 1.402f * v), g = clamp(y - 0.344f * u - 0.714f * v), b = clamp(y + 1.772f * u);
						argb[row * w + col] = 0xff000000 | r << 16 | g << 8 | b;
					}
				}
			}
		}

		private static int clamp(float value) {
			return Math.max(0, Math.min(255, Math.round(value)));
		}
	}

	@Implements(className = "com.tornedex.ImplTornedexCameraOF")
	public static class ShadowImplTornedexCameraOF {
		@Implementation
		protected void setIsFrozen(boolean isFrozen) {
			synchronized (TornedexLibrary.class) {
				sFrozen = isFrozen;
			}
		}
	}

	@Implements(className = "com.tornedex.ContentRenderer")
	public static class ShadowContentRenderer {
		@Implementation
		protected int generateContentID() {
			synchronized (TornedexLibrary.class) {
				return sNextContentId++;
			}
		}
	}

	@Implements(className = "com.tornedex.TornedexTrackingContent")
	public static class ShadowTornedexTrackingContent {
		@RealObject
		private Object content;

		/**
		 * Loads the pictures of an image or button content (asset paths or URLs); a video content
		 * is loaded by its VideoPlayer and only gets its id here.
		 */
		@Implementation
		protected void loadContentNative(int contentId) {
			boolean hasPictures = false, loaded = true;
			for (String field : new String[] { "mImageUri", "mButtonUri", "mButtonPressedUri" }) {
				if (hasField(content.getClass(), field)) {
					hasPictures = true;
					loaded &= decodes((String) getField(content, field));
				}
			}
			if (hasPictures)
				callInstanceMethod(content, "contentLoadFinalized", ClassParameter.from(boolean.class, loaded));
		}

		private static boolean hasField(Class<?> type, String name) {
			for (; type != null; type = type.getSuperclass())
				for (java.lang.reflect.Field field : type.getDeclaredFields())
					if (field.getName().equals(name))
						return true;
			return false;
		}

		private static boolean decodes(String uri) {
			Context context = getStaticField(sdkClass(), "mContext");
			try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : context.getAssets().open(uri)) {
				return BitmapFactory.decodeStream(in) != null;
			} catch (Exception e) {
				return false;
			}
		}
	}

	@Implements(className = "cc.midevia.OFAndroid")
	public static class ShadowOFAndroid {
		@Implementation
		protected static void onPause() {
			callStaticMethod(sdkClass(), "onAppPause");
		}

		@Implementation
		protected static void onResume() {
			callStaticMethod(sdkClass(), "onAppResume");
		}

		@Implementation
		protected static void onTouchDown(int id, float x, float y) {
			touch(TOUCH_DOWN, x, y);
		}

		@Implementation
		protected static void onTouchMoved(int id, float x, float y) {
			touch(TOUCH_MOVE, x, y);
		}

		@Implementation
		protected static void onTouchUp(int id, float x, float y) {
			touch(TOUCH_UP, x, y);
		}
	}

	@Implements(className = "cc.midevia.OFAndroidVideoGrabber")
	public static class ShadowOFAndroidVideoGrabber {
		@Implementation
		protected void newFrame(byte[] nv21Data, int width, int height) {
			TornedexLibrary.newFrame(nv21Data, width, height);
		}
	}
}
