/*
 * Defers releases: nodes, thumbnails and textures are booked into three lists and freed together
 * by releaseAll. It frees nodes first, then thumbnails, then textures, clearing each list after
 * its pass, while releaseThmList frees only the thumbnails. The texture loader passed in frees the
 * textures and is handed to each thumbnail together with the interactor.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;

import java.util.ArrayList;
import java.util.List;

public class CyReleaseBookingQueue {
	//開放予約リスト
	//ノード・サムネイル・テクスチャーの開放を一括処理する
	protected List<CyNode> _releaseBookingList = new ArrayList<CyNode>();
	protected List<CyThumbnail> _releaseBookingThmList = new ArrayList<CyThumbnail>();
	protected List<CyTexture> _releaseBookingTextureList = new ArrayList<CyTexture>();

	public void setNode(CyNode value) {
		//ノードの開放予約
		if (value != null) {
			// Null nodes are ignored here, so the node release loop never meets one.
			_releaseBookingList.add(value);
		}
	}
	public void setThumbnail(CyThumbnail value) {
		//サムネイルの開放予約
		_releaseBookingThmList.add(value);
	}
	public void setTexture (CyTexture value) {
		//テクスチャーの開放予約
		if (value == null) {
			return;
		}
		
		_releaseBookingTextureList.add(value);
	}
	
    public void releaseAll(CyTextureLoaderForApplication gae, CyApplicationViewInteractor controller) {
    	//ノード一括開放
        if (_releaseBookingList.size() > 0) {
            CyNode node;
            int count = _releaseBookingList.size();
            // The count is read once, so an entry booked while this loop runs is not visited and
            // is then removed by the clear below.
            for (int i = 0; i < count; i += 1) {
                node = _releaseBookingList.get(i);
                if (!node.isRelease()) {
                    //予約後にreleaseが呼ばれていたら再度releaseしない
                    node.release();
                }
            }
            _releaseBookingList.clear();
        }
        
        //サムネイル開放
        if (_releaseBookingThmList.size() > 0) {
            int count = _releaseBookingThmList.size();
            CyThumbnail used = null;
            for (int i = 0; i < count; i += 1) {
                used = _releaseBookingThmList.get(i);
                
                // Each thumbnail receives both the loader and the interactor given to this call.
                used.release(gae, controller);
            }
            _releaseBookingThmList.clear();
        }
        
        //テクスチャー開放
        if (_releaseBookingTextureList.size() > 0) {
            int count = _releaseBookingTextureList.size();
            for (int i = 0; i < count; i += 1) {
            	// Textures are freed through the loader passed to this call; the queue holds no
            	// loader of its own.
            	gae.releaseTexture(_releaseBookingTextureList.get(i));
            }
            _releaseBookingTextureList.clear();
        }
    }

    /**
     * サムネイルのリリースのみ
     */
    public void releaseThmList(CyTextureLoaderForApplication gae, CyApplicationViewInteractor controller) {
        //サムネイル
        if (_releaseBookingThmList.size() > 0) {
            int count = _releaseBookingThmList.size();
            CyThumbnail used = null;
            for (int i = 0; i < count; i += 1) {
                used = _releaseBookingThmList.get(i);
                used.release(gae, controller);
            }
            // Nodes and textures stay booked until a later releaseAll.
            _releaseBookingThmList.clear();
        }
    }
}
