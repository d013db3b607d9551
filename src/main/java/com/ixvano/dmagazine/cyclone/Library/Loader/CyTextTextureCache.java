/*
 * Groups text textures by key, keeping a list per key because several textures can share a key and
 * differ only in style. get walks that list and returns the first texture whose
 * CyTextTextureProtocol.equalsStatus accepts the requested style and draw color. remove drops
 * lists that become empty, and release passes every texture to CyGraphicSystem.releaseTexture
 * before clearing the map.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

import java.util.ArrayList;
import java.util.HashMap;

public class CyTextTextureCache {
	
	// <summary>
	// キャッシュ
	// </summary>
	private HashMap<String, ArrayList<CyTexture>> _cache = new HashMap<String, ArrayList<CyTexture>>();

	// <summary>
	// ctor
	// </summary>
	public CyTextTextureCache() {
	}

	// <summary>
	// 削除
	// </summary>
	public void remove(CyTexture texture) {
		// A texture with a null key is never stored, so nothing happens.
		String key = texture.getKey();
		if (key != null) {
			ArrayList<CyTexture> list = _cache.get(key);
			if (list != null) {
				list.remove(texture);
				
				if (list.size() == 0) {
					_cache.remove(key);
				}
			}
		}
	}

	// <summary>
	// 設定
	// </summary>
	public void put(CyTexture texture) {
		String key = texture.getKey();
		if (key != null) {
			ArrayList<CyTexture> list = _cache.get(key);
			if (list == null) {
				list = new ArrayList<CyTexture>();
				_cache.put(key, list);
			}
			
			int listCount = list.size();
            for (int i = 0; i < listCount; i++)
            {
                // An equal texture already in the list is not added a second time.
                if (list.get(i).equals(texture)) return;
            }
			list.add(texture);
		}
	}

	// <summary>
	// 取得
	// </summary>
	public CyTexture get(String key, CyTextStatusProtocol value, int drawColor)
    {
		if (key != null)
		{
			ArrayList<CyTexture> list = _cache.get(key);
			
			if (list != null) {
				int listCount = list.size();
				for (int i = 0; i < listCount; i++)
				{
					CyTexture texture = list.get(i);
					// Every stored texture must implement CyTextTextureProtocol, or this cast
					// throws.
					if (((CyTexture.CyTextTextureProtocol) texture).equalsStatus(value, drawColor)) {
						return texture;
					}
				}
			}
		}
		return null;
	}

	// <summary>
	// 解放
	// </summary>
	public void release(CyGraphicSystem drawManager) {
		for (String key : _cache.keySet())
        {
            ArrayList<CyTexture> list = _cache.get(key);
			if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++)
                {
                    drawManager.releaseTexture(list.get(i));
                }
                list.clear();
            }
		}
		_cache.clear();
	}

    // 解放(コンテンツ内だけ)
    public void releaseOnlyInContent(CyGraphicSystem drawManager) {
        // Unlike release, the map and lists stay in place, so entries still refer to released
        // textures.
        for (String key : _cache.keySet())
        {
            ArrayList<CyTexture> list = _cache.get(key);
            if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++)
                {
                    drawManager.releaseTexture(list.get(i));
                }
            }
        }
    }

	/**
	 * Returns the live map, so changes made through it change this cache.
	 */
	public HashMap<String, ArrayList<CyTexture>> getCacheMap() {
		return _cache;
	}
}
