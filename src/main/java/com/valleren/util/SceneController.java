/*
 * Keeps named counters called scenes, each with a value, an object string, a first-assigned object
 * and an open flag. They live in a static map that is loaded from and saved to the user cache for
 * the current scene id. switchScene selects the id, loads or creates the map, closes every scene
 * and returns the singleton, so it must run before any instance method. Updates add to a closed
 * scene's value and are persisted through a background task. Opening a scene freezes it against
 * updates and posts it on EventBus when its value is positive.
 */
package com.valleren.util;

import android.content.Context;
import android.text.TextUtils;

import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SceneController {
	private static SceneController instance = new SceneController();
	private static HashMap<String, Scene> scenes;
	private static final String SCENE_CONTROLLER = "sceneController1";
	private static long sceneId;

	private SceneController() {
	}

	public static SceneController switchScene(long sceneId) {
		// Id 0 always gets a fresh, empty map that saveScenes never writes, so its scenes exist
		// only in memory.
		if (sceneId == 0) {
			SceneController.sceneId = 0;
			scenes = new HashMap<String, Scene>();
		} else if (SceneController.sceneId != sceneId) {
			SceneController.sceneId = sceneId;
			String path = StorageUtils.getUserCachePath(BaseApplication.getInstance(), sceneId);
			@SuppressWarnings({ "unchecked" })
			HashMap<String, Scene> scenes = (HashMap<String, Scene>) StorageUtils.readObject(path + SCENE_CONTROLLER);
			if (scenes != null) {
				SceneController.scenes = scenes;
			} else {
				SceneController.scenes = new HashMap<String, Scene>();
			}
		} else {
			if (scenes == null) {
				scenes = new HashMap<String, Scene>();
			}
		}
		// Every scene is closed on each switch, including reloaded scenes that were saved while
		// open.
		for (Scene scene : scenes.values()) {
			scene.init();
		}
		return instance;
	}

	private static void saveScenes(final Context context) {
		// The id is captured now, so the queued write targets the account that was active when the
		// change was made.
		final long sceneId = SceneController.sceneId;
		if (sceneId == 0) {
			return;
		}
		// The background task writes a shallow copy of the map taken now, which means the Scene
		// objects themselves are shared with the copy.
		final HashMap<String, Scene> scenes = copyScenes();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				StorageUtils.saveObject(context, SCENE_CONTROLLER, sceneId, scenes);
			}
		};
		// The write is handed to TaskDispatcher instead of running on the caller's thread.
		TaskDispatcher.getInstance().execute(105, task);
	}

	private void postSceneEvent(Scene scene) {
		EventBus.getDefault().post(scene);
	}

	private static synchronized HashMap<String, Scene> getScenes() {
		return scenes;
	}

	private static synchronized HashMap<String, Scene> copyScenes() {
		return ((HashMap<String, Scene>) getScenes().clone());
	}

	/**
	 * Opening marks the scene and posts it if its value is positive, but doesn't save, so the open
	 * flag reaches disk only with a later save. An unknown id is not opened; it is created closed
	 * with value 0.
	 */
	public void openScene(String ustr) {
		Scene scene = getScenes().get(ustr);
		if (scene != null) {
			scene.isOpen = true;
			getScenes().put(ustr, scene);
			if (scene.value > 0) {
				postSceneEvent(scene);
			}
		} else {
			updateScene(ustr, 0, null);
		}
	}

	/**
	 * Open scenes ignore updates entirely. Otherwise values accumulate: a closed scene at 2
	 * updated with 3 becomes 5. obj is replaced on each update, and objAssignOnce keeps the first
	 * non-null obj.
	 */
	public void updateScene(String ustr, int value, String obj) {
		Scene scene = getScenes().get(ustr);
		if (scene == null) {
			scene = new Scene();
			scene.ustr = ustr;
			scene.obj = obj;
			scene.objAssignOnce = obj;
			scene.value = value;
			getScenes().put(ustr, scene);
		} else {
			if (scene.isOpen) {
				return;
			}
			scene.value += value;
			scene.obj = obj;
			if (scene.objAssignOnce == null) {
				scene.objAssignOnce = obj;
			}
			getScenes().put(ustr, scene);
		}
		saveScenes(BaseApplication.getInstance());
	}

	/**
	 * With a parent given, only the parent is updated, and only when the child is missing or
	 * closed or the parent has no scene yet. An open child with an existing parent blocks the
	 * update.
	 */
	public void openSceneOnce(String parentUstr, String ustr, int value, String obj) {
		if (TextUtils.isEmpty(parentUstr)) {
			updateScene(ustr, value, obj);
		} else {
			Scene scene = getScenes().get(ustr);
			if (scene == null || (!scene.isOpen) || getScenes().get(parentUstr) == null) {
				updateScene(parentUstr, value, obj);
			}
		}
	}

	/**
	 * Closing lets updates apply again and is persisted. Unknown ids are ignored.
	 */
	public void closeScene(String ustr) {
		Scene s = getScenes().get(ustr);
		if (s != null) {
			s.isOpen = false;
			getScenes().put(ustr, s);
			saveScenes(BaseApplication.getInstance());
		}
	}

	/**
	 * Clears the value and both objects but keeps the open flag. Unknown ids are ignored.
	 */
	public void resetScene(String ustr) {
		Scene s = getScenes().get(ustr);
		if (s != null) {
			s.value = 0;
			s.obj = null;
			s.objAssignOnce = null;
			getScenes().put(ustr, s);
			saveScenes(BaseApplication.getInstance());
		}
	}

	public static class Scene implements Serializable {
		/**
		 * A fixed id lets saved maps deserialize as long as the class stays compatible.
		 */
		private static final long serialVersionUID = 5025850303535582377L;
		String ustr;
		int value;
		String obj;
		/**
		 * Set from the first non-null obj and cleared by resetScene.
		 */
		String objAssignOnce;
		boolean isOpen;

		public String getObj() {
			return obj;
		}

		public String getObjAssignOnce() {
			return objAssignOnce;
		}

		public String getUstr() {
			return ustr;
		}

		public int getValue() {
			return value;
		}

		void init() {
			isOpen = false;
		}

		public boolean isOpen() {
			return isOpen;
		}
	}
}
