/*
 * Queues book panels waiting for their images and, on each setImageDone call, gives them their
 * images within a time budget, dropping every panel whose setter reports completion;
 * checkRequestKeep tells the caller whether any remain.
 */
package com.ixvano.dmagazine.cyclone;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CDORequestBook
{
	private ArrayList<CDVBookPanel> _requestList = new ArrayList<CDVBookPanel>();
	
	public void addImagePanel(CDVBookPanel bPanel)
	{
		_requestList.add(bPanel);
	}
	
	public void removeImagePanel(CDVBookPanel bPanel)
	{
		_requestList.remove(bPanel);
	}
	
	public void removeAll()
	{
		_requestList.clear();
	}
	
	public boolean setImageDone(GL10 cdl, long startTime, long maxTime, CDOTextureManager texManager, CDOResponseManager responseManager)
	{
		boolean res = false;
		int size = _requestList.size();
		if(size > 0)
		{
			boolean canGL = true;
			for(int i=0; i<size; i++)
			{
				CDVBookPanel bPanel = _requestList.get(i);
				if(canGL)
				{
					// startTime and maxTime are compared with System.nanoTime, so both are in
					// nanoseconds. Once the budget is exceeded, this panel and all later ones in
					// the pass use setImage instead of setImageGL.
					if(maxTime < System.nanoTime() - startTime)
					{// 時間オーバー（texture設定できず）
						// Removal shifts later panels down, so i and size are both decremented to
						// visit the next one; the result is true if any panel finished.
						if(bPanel.setImage(cdl, texManager, responseManager)){_requestList.remove(bPanel); i--; size--; res = true;}
						canGL = false;
						
						// 登録なので呼び出しもとでKeepをかける
					}
					else
					{// OpenGL使用可能
						if(bPanel.setImageGL(cdl, texManager, responseManager)){_requestList.remove(bPanel); i--; size--; res = true;}
					}
				}
				else
				{
					if(bPanel.setImage(cdl, texManager, responseManager)){_requestList.remove(bPanel); i--; size--; res = true;}
				}
			}
		}
		
		return res;
	}
	
	public boolean checkRequestKeep()
	{
		return _requestList.size() > 0;
	}
	
	public void release()
	{
		_requestList.clear();
		_requestList = null;
	}
}
