package migration.common;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The Class DMStorageManager.<br>
 * 
 * Description: Manage Storage path for file operations.
 * 
 */
public class DMStorageManager {
	/** The Constant LOGTAG. */
	private static final String LOGTAG = "DMStorageManager : ";

	/** Wait time before updating the mount points. */
	private static final int UPDATING_MOUNT_POINTS_WAIT_TIME = 0;

	/** Whether the mount points have to be read again. */
	private static boolean sMountPointsExpired = true;

	/** StorageType to application package path mapping. */
	private static final Map<DMStorageType, String> sStorageAppPaths;

	/** The mount points read from the "mount" command. */
	private static final List<String> sMountPoints;

	/** StorageType to Original storage path mapping. */
	private static final Map<DMStorageType, String> sStoragePathMap;

	static {

		/** StorageType to application package path mapping. */
		sStorageAppPaths = new EnumMap<DMStorageType, String>(DMStorageType.class);
		sStorageAppPaths.put(DMStorageType.DEFAULT, DMStorageConfig.APPLICATION_DIRECTORY_NAME_WITH_PREFIX);
		sStorageAppPaths.put(DMStorageType.EXTERNAL, DMStorageConfig.APPLICATION_DIRECTORY_NAME_WITH_PREFIX);
		// EXTERNAL_OLD uses the directory name without the prefix, while DEFAULT and EXTERNAL both
		// use the prefixed form.
		sStorageAppPaths.put(DMStorageType.EXTERNAL_OLD, DMStorageConfig.APPLICATION_DIRECTORY_NAME);

		/** The Constant sMountPoints */
		sMountPoints = new ArrayList<String>();

		/** The Constant sStoragePathMap */
		sStoragePathMap = new EnumMap<DMStorageType, String>(DMStorageType.class);
		// sStorageAppPaths must be filled before this point, because getDefaultPath and
		// getExternalPath read it through getApplicationDirectory. Against an empty map, the
		// string concatenation would append the text "null".
		String defaultPath = getDefaultPath();
		sStoragePathMap.put(DMStorageType.DEFAULT, defaultPath);
		String externalPath = getExternalPath(DMStorageType.EXTERNAL);
		sStoragePathMap.put(DMStorageType.EXTERNAL, externalPath);
		String externalOldPath = getExternalPath(DMStorageType.EXTERNAL_OLD);
		sStoragePathMap.put(DMStorageType.EXTERNAL_OLD, externalOldPath);
	}

	/**
	 * Get storage path list for original write Product.
	 * 
	 * @return String[] : include storage path list for original write Product
	 */
	static String[] getOriginalWritePath() {
		return getPathListFromStorageType(DMStorageConfig.sWritableStorageType);
	}

	/**
	 * Get storage path list for original read Product.
	 * 
	 * @return String[] : include storage path list for original read Product
	 */
	static String[] getOriginalReadPath() {
		return getPathListFromStorageType(DMStorageConfig.sReadableStorageType);
	}

	/**
	 * Get defaultPath.
	 * 
	 * @return storage path
	 */
	private static String getDefaultPath() {
		String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		defaultPath += getApplicationDirectory(DMStorageType.DEFAULT);

		return defaultPath;
	}

	/**
	 * Get externalPath.
	 * 
	 * @param type
	 *            of storage
	 * 
	 * @return storage path
	 */
	private static String getExternalPath(DMStorageType type) {
		String applicationDir = getApplicationDirectory(type);
		String[] allPath = new String[DMStorageConfig.EXTERNAL_STORAGE_PATH_CANDIDATES.length];
		for (int index = 0; index < DMStorageConfig.EXTERNAL_STORAGE_PATH_CANDIDATES.length; index++) {
			// Every candidate root gets the same application directory appended. For example,
			// roots "/a" and "/b" with directory "/d" give "/a/d" and "/b/d", later joined as
			// "/a/d:/b/d".
			allPath[index] = DMStorageConfig.EXTERNAL_STORAGE_PATH_CANDIDATES[index] + applicationDir;
		}
		return concatPath(allPath);
	}

	/**
	 * Concatenate path with ":" .
	 * 
	 * @param path
	 *            list
	 * 
	 * @return concatenated path
	 */
	private static String concatPath(String[] path) {
		// An empty or null array yields "". splitPath later turns that into a one-element array
		// holding "".
		if (path != null && path.length > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(path[0]);
			for (int i = 1; i < path.length; i++) {
				builder.append(":" + path[i]);
			}
			return builder.toString();
		}

		Log.e("DMagazineMigration : ", LOGTAG
				+ "StorageManager#concatPath path is null or empty");
		return "";
	}

	/**
	 * Get application package path.
	 * 
	 * @param type
	 *            of storage
	 * 
	 * @return application package path
	 */
	private static String getApplicationDirectory(DMStorageType type) {
		return sStorageAppPaths.get(type);
	}

	/**
	 * Split concatenated path to path list.
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return path list
	 */
	private static String[] splitPath(String path) {
		// ":" is the separator written by concatPath, so a stored path containing ':' would split
		// into pieces. String.split drops trailing empty strings.
		return path.split(":");
	}

	/**
	 * Return mount points.
	 * 
	 * @return list of String type
	 */
	public static List<String> getMountPoint() {
		// The lock on the list covers both the expiry check and the refill, so two callers cannot
		// clear and fill it at the same time.
		synchronized (sMountPoints) {
			if (sMountPointsExpired) {
				SystemClock.sleep(UPDATING_MOUNT_POINTS_WAIT_TIME);
				updateMountPoint();
			}
			return sMountPoints;
		}
	}

	/**
	 * Update mount point's information.
	 */
	private static void updateMountPoint() {
		BufferedReader bufferedReader = null;
		Process process = null;
		try {
			// If exec throws, sMountPoints keeps its previous contents, because the clear below is
			// never reached.
			process = Runtime.getRuntime().exec("mount");

			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;

			sMountPoints.clear();
			while ((line = bufferedReader.readLine()) != null) {
				try {
					// Takes the second space-separated field of each mount line. For "dev /system
					// ext4 ro", from is 4 and to is 11, which gives "/system".
					int from = (line.indexOf(' ')) + 1;
					int to = line.indexOf(' ', from);
					String path = line.substring(from, to);
					// The root directory "/" is never listed as a mount point.
					if (!path.equals(File.separator)) {
						sMountPoints.add(path);
					}
				} catch (IndexOutOfBoundsException e) {
					continue;
				}
			}
		} catch (IOException e) {
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Get path list for storage type.
	 * 
	 * @param type
	 *            of storage
	 * 
	 * @return String[] : include path for storage type
	 */
	private static String[] getPathListFromStorageType(DMStorageType type) {
		String[] storagePath = splitPath(sStoragePathMap.get(type));

		if (storagePath != null) {
			return storagePath;
		} else {
			throw new IllegalArgumentException("Input StorageType is Invalid!");
		}
	}

	/**
	 * To get path list for storage type.
	 * 
	 * @param types
	 *            of DMStorageType
	 * 
	 * @return path list
	 */
	private static String[] getPathListFromStorageType(DMStorageType[] types) {
		ArrayList<String> list = new ArrayList<String>();

		for (DMStorageType type : types) {
			// Paths come out in the order of the types array, and duplicates are kept.
			list.addAll(Arrays.asList(getPathListFromStorageType(type)));
		}

		String[] storagePath = new String[list.size()];
		list.toArray(storagePath);

		return storagePath;
	}
}
