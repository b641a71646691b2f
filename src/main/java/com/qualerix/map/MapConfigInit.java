/*
 * Loads the floor configuration on a background task. On first run it copies the bundled map
 * resource to storage and remembers its path in preferences, then parses the JSON config at that
 * path into MapInfo and indexes the floors by label. The parsed data lives in static fields, so
 * getFloorInfo and getFloorInfos work only after a task has finished, and a new instance empties
 * the label index. Only inited sets the first-run flag, and the caller must invoke it; until then
 * each run copies the file again.
 */
package com.qualerix.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.qualerix.location.model.FloorInfo;
import com.qualerix.location.model.MapInfo;
import com.qualerix.utils.ActivityHelper;
import com.qualerix.utils.AssetHelper;
import com.qualerix.utils.FileHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 加载地图配置
 * 
 */
public class MapConfigInit {
	private ObjectMapper mapper = new ObjectMapper();
	SharedPreferences.Editor editor;
	SharedPreferences mPreference;
	private static Map<String, FloorInfo> map;
	private static MapInfo mapInfo;

	public MapConfigInit(Context context) {
		map = new HashMap<String, FloorInfo>();
		mPreference = context.getSharedPreferences("cnf", Context.MODE_PRIVATE);
		editor = mPreference.edit();
	}

	public static FloorInfo getFloorInfo(String key) {
		return map.get(key);
	}

	public static List<FloorInfo> getFloorInfos() {
		return mapInfo.getFloor();
	}

	public int isInit() {
		return mPreference.getInt("init", 0);
	}

	public void inited() {
		editor.putInt("init", 1);
		editor.commit();
	}

	private boolean readConfig(String path) throws IOException {
		String json = FileHelper.getConfigInfo(path);
		mapInfo = mapper.readValue(json.getBytes(), MapInfo.class);
		// Every floor gets the same file path, and a repeated label replaces the earlier floor in
		// the index.
		for (FloorInfo floorInfo : mapInfo.getFloor()) {
			floorInfo.setRealPath(path);
			map.put(floorInfo.getLabel(), floorInfo);
		}

		return mapInfo != null;
	}

	public void initMapFile(Context context, int mapResid,
			IinitMapFile iinitMapFile) {
		new InitTask(context, mapResid, iinitMapFile).execute("");
	}

	class InitTask extends AsyncTask<String, String, String> {
		private Context context;
		private int mapResid;
		private IinitMapFile iinitMapFile;

		public InitTask(Context context, int mapResid,
				IinitMapFile iinitMapFile) {
			this.context = context;
			this.mapResid = mapResid;
			this.iinitMapFile = iinitMapFile;
		}

		@Override
		protected String doInBackground(String... params) {
			String path = null;
			try {
				if (isInit() == 0) {
					path = FileHelper.copyFile(context, mapResid);
					editor.putString("path", path);
					editor.commit();
				}

				// Read back from preferences so that later runs, which skip the copy, still get
				// the stored path; a missing entry gives null.
				path = mPreference.getString("path", null);
				AssetHelper.CopyAsset(context,
						ActivityHelper.getPath(context, false), "111");
				readConfig(path);
			} catch (IOException e) {
				path = null; // onPostExecute reports it on the main thread
				e.printStackTrace();
			}

			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result goes to onException and any path goes to onFinish.
			if (result == null)
				iinitMapFile.onException();
			else
				iinitMapFile.onFinish();

			super.onPostExecute(result);
		}

	}

	public interface IinitMapFile {
		public void onException();

		public void onFinish();

	}

}
