/*
 * Keeps content textures for lookup and release, in one of four map sets chosen by which of
 * segmentNo and contentType are null, plus a separate set for spine textures keyed by segment,
 * texture key and file name. _simpleList records every texture accepted by put or putFromSpine,
 * including ones with a null key that go into no map, and stops the same texture being added
 * twice. remove finds a texture's map from the segment, content type and spine index the texture
 * reports itself, so these must match what was given when it was put. release passes every mapped
 * texture to CyGraphicSystem.releaseTexture and empties the structures.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

import java.util.HashMap;
import java.util.LinkedList;

public class CyContentTextureCache {

	/**
	 * contentType, then segmentNo, then texture key; used when both are non-null.
	 */
	private HashMap<String, HashMap<String, HashMap<String, CyTexture>>> _cache =
			new HashMap<String, HashMap<String, HashMap<String, CyTexture>>>();
	/**
	 * contentType to key-to-texture map, for a null segmentNo.
	 */
	private HashMap<String, HashMap<String, CyTexture>> _cacheWhenNotSegment =
			new HashMap<String, HashMap<String, CyTexture>>();
	/**
	 * segmentNo to key-to-texture map, for a null contentType.
	 */
	private HashMap<String, HashMap<String, CyTexture>> _cacheWhenNotType =
			new HashMap<String, HashMap<String, CyTexture>>();
	/**
	 * Single map for when both are null; getList returns it directly and removeList never drops
	 * it.
	 */
	private HashMap<String, CyTexture> _cacheWhenBlank = new HashMap<String, CyTexture>();
	/**
	 * Each accepted texture once; getCount reports its size.
	 */
	private LinkedList<CyTexture> _simpleList = new LinkedList<CyTexture>();

	// SPINE用
	private HashMap<String, HashMap<String, HashMap<String, CyTexture>>> mCacheWithSpine =
			new HashMap<String, HashMap<String, HashMap<String, CyTexture>>>();


	// <summary>
	// ctor
	// </summary>
	public CyContentTextureCache() {

	}

	// <summary>
	// 削除
	// </summary>
	public void remove(CyTexture texture) {
		// Textures never added are ignored, so a second remove changes nothing.
		if (_simpleList.contains(texture) == false) return;
		String key = texture.getKey();
		if (key != null) {
			// Every keyed texture must implement CyContentTextureProtocol, or this cast throws
			// ClassCastException.
			CyTexture.CyContentTextureProtocol protocol = (CyTexture.CyContentTextureProtocol) texture;
			String segmentNo = protocol.getSegmentNo();
			String spineIndex = texture.getSpineIndex();

			// A null spine index sends the lookup to the normal maps; otherwise the spine map is
			// used with the spine index as the entry name.
			if (spineIndex == null) {
				String contentType = protocol.getContentType();
				HashMap<String, CyTexture> list = getList(segmentNo, contentType);
				list.remove(key);
				// Empty inner maps are dropped so release and later lookups do not walk them.
				if (list.size() <= 0) {
					removeList(segmentNo, contentType);
				}
			} else {
				// SPINE用
				HashMap<String, CyTexture> list = getListFromSpine(segmentNo, key);
				list.remove(spineIndex);
				if (list.size() <= 0) {
					removeListFromSpine(segmentNo, key);
				}
			}
		}
		// list重複チェック用リスト
		_simpleList.remove(texture);
	}

	// <summary>
	// 設定
	// </summary>
	public void put(CyTexture texture, String segmentNo, String contentType) {
		if (_simpleList.contains(texture)) return;
		String key = texture.getKey();
		if (key != null) {
			HashMap<String, CyTexture> list = getList(segmentNo, contentType);

			// If another texture already holds this key, the existing one stays mapped; the new
			// one is still counted in _simpleList.
			if (list.get(key) == null) {
				list.put(key, texture);
			}
		}
		// list重複チェック用リスト
		_simpleList.add(texture);
	}

	// SPINE用
	public void putFromSpine(CyTexture texture, String segmentNo, String key) {
		if (_simpleList.contains(texture)) return;
		String cyKey = texture.getKey();
		if (cyKey != null) {
			// The inner map is chosen by the texture's own key, and the entry name is the key
			// argument, which getFromSpine later looks up as fileName.
			HashMap<String, CyTexture> list = getListFromSpine(segmentNo, cyKey);

			if (list.get(key) == null) {
				list.put(key, texture);
			}
		}
		_simpleList.add(texture);
	}

	// <summary>
	// 取得
	// </summary>
	public CyTexture get(String key, String segmentNo, String contentType) {
		if (key != null) {
			// getList creates missing inner maps, so a lookup that misses can leave an empty map
			// behind.
			HashMap<String, CyTexture> list = getList(segmentNo, contentType);
			return list.get(key);
		}
		return null;
	}
	// SPINE用
	public CyTexture getFromSpine(String key, String segmentNo, String fileName) {
		if (key != null) {
			HashMap<String, CyTexture> list = getListFromSpine(segmentNo, key);
			return list.get(fileName);
		}
		return null;
	}

	// <summary>
	// 数
	// </summary>
	public int getCount() {
		return _simpleList.size();
	}

	private HashMap<String, CyTexture> getList(String segmentNo, String contentType) {
		HashMap<String, CyTexture> list;
		// Example: put(t, null, "img") stores in _cacheWhenNotSegment["img"]; put(t, "3", "img")
		// stores in _cache["img"]["3"].
		if (segmentNo == null && contentType == null) {
			return _cacheWhenBlank;
		} else if (segmentNo == null) {
			list = _cacheWhenNotSegment.get(contentType);
			if (list == null) {
				list = new HashMap<String, CyTexture>();
				_cacheWhenNotSegment.put(contentType, list);
			}
		} else if (contentType == null) {
			list = _cacheWhenNotType.get(segmentNo);
			if (list == null) {
				list = new HashMap<String, CyTexture>();
				_cacheWhenNotType.put(segmentNo, list);
			}
		} else {
			HashMap<String, HashMap<String, CyTexture>> cache = _cache.get(contentType);
			if (cache == null) {
				cache = new HashMap<String, HashMap<String, CyTexture>>();
				_cache.put(contentType, cache);
			}
			list = cache.get(segmentNo);
			if (list == null) {
				list = new HashMap<String, CyTexture>();
				cache.put(segmentNo, list);
			}
		}
		return list;
	}

	// SPINE用
	private HashMap<String, CyTexture> getListFromSpine(String segmentNo, String key) {
		// Null arguments are replaced by the same fixed strings removeListFromSpine uses, so both
		// reach the same map.
		if (segmentNo == null) segmentNo = "000";
		if (key == null) key = "";

		HashMap<String, HashMap<String, CyTexture>> cache = mCacheWithSpine.get(segmentNo);
		if (cache == null) {
			cache = new HashMap<String, HashMap<String, CyTexture>>();
			mCacheWithSpine.put(segmentNo, cache);
		}
		HashMap<String, CyTexture> list = cache.get(key);
		if (list == null) {
			list = new HashMap<String, CyTexture>();
			cache.put(key, list);
		}

		return list;
	}

	private void removeList(String segmentNo, String contentType) {
		if (segmentNo == null && contentType == null) {
			// 共通リストは削除しない
		} else if (segmentNo == null) {
			_cacheWhenNotSegment.remove(contentType);
		} else if (contentType == null) {
			_cacheWhenNotType.remove(segmentNo);
		} else {
			HashMap<String, HashMap<String, CyTexture>> list = _cache.get(contentType);
			if (list != null) {
				list.remove(segmentNo);
				// The outer contentType entry goes once its last segment map is gone.
				if (list.size() <= 0) {
					_cache.remove(contentType);
				}
			}
		}
	}

	// SPINE用
	private void removeListFromSpine(String segmentNo, String key) {
		if (segmentNo == null) segmentNo = "000";
		if (key == null) key = "";

		HashMap<String, HashMap<String, CyTexture>> cache = mCacheWithSpine.get(segmentNo);
		if (cache != null) {
			cache.remove(key);
			if (cache.size() <= 0) {
				mCacheWithSpine.remove(segmentNo);
			}
		}
	}

	// <summary>
	// 開放
	// </summary>
	public void release(CyGraphicSystem drawManager) {

		// One loop body walks both three-level maps: round 0 is _cache, round 1 the spine map.
		for (int j = 0; j < 2; j++) {
			HashMap<String, HashMap<String, HashMap<String, CyTexture>>> cache;
			if (j==0) {
				cache = _cache;
			} else {
				cache = mCacheWithSpine;
			}
			for (String key0 : cache.keySet()) {
				HashMap<String, HashMap<String, CyTexture>> map0 = cache.get(key0);
				for (String key1 : map0.keySet()) {
					HashMap<String, CyTexture> map1 = map0.get(key1);
					for (String key2 : map1.keySet()) {
						CyTexture texture = map1.get(key2);
						drawManager.releaseTexture(texture);
					}
					map1.clear();
				}
				map0.clear();
			}
			cache.clear();
		}

		for (String key0 : _cacheWhenNotType.keySet()) {
			HashMap<String, CyTexture> map0 = _cacheWhenNotType.get(key0);
			for (String key1 : map0.keySet()) {
				CyTexture texture = map0.get(key1);
				drawManager.releaseTexture(texture);
			}
			map0.clear();
		}
		_cacheWhenNotType.clear();
		for (String key0 : _cacheWhenNotSegment.keySet()) {
			HashMap<String, CyTexture> map0 = _cacheWhenNotSegment.get(key0);
			for (String key1 : map0.keySet()) {
				CyTexture texture = map0.get(key1);
				drawManager.releaseTexture(texture);
			}
			map0.clear();
		}
		_cacheWhenNotSegment.clear();
		for (String key : _cacheWhenBlank.keySet()) {
			CyTexture texture = _cacheWhenBlank.get(key);
			drawManager.releaseTexture(texture);
		}
		_cacheWhenBlank.clear();

		// Textures with a null key were only in _simpleList, so they are dropped here without
		// being passed to releaseTexture.
		_simpleList.clear();
	}

}
