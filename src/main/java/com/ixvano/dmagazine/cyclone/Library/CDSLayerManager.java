/*
 * Walks the layer tree from a single root to run, touch, refresh and draw it. Run and touch go
 * depth first, parent before children, and skip a whole subtree whose _run is false. Drawing first
 * flattens the tree into _drawList, sorted by ascending priority, then draws the list and empties
 * it, so the order is rebuilt on every call. setRootLayer must be called before run, draw,
 * refresh, onTouch or release, which use the root without a null check.
 */
package com.ixvano.dmagazine.cyclone.Library;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

//*****************************************************************************
public class CDSLayerManager
{
//	レイヤー制御用
//*****************************************************************************
	private CDSLayer _rootLayer;
	private ArrayList<CDSLayer> _drawList;

//*****************************************************************************
//=============================================================================
public CDSLayerManager()
{
	_rootLayer = null;
	_drawList = new ArrayList<CDSLayer>();
}

//-----------------------------------------------------------------------------
public void setRootLayer(CDSLayer layer)
{
	_rootLayer = layer;
}

//-----------------------------------------------------------------------------
public void run(GL10 gl)
{
	run(gl,_rootLayer);
}

//-----------------------------------------------------------------------------
public void onTouch(CDSTouch touch) {onTouch(_rootLayer,touch);}
//-----------------------------------------------------------------------------
public void draw(GL10 gl)
{
	drawList(gl,_rootLayer);
}

public void drawList(GL10 gl,CDSLayer target)
{
	sortDraw(target);

	int size = _drawList.size();
	for(int i = 0; i < size; i++)
	{
		_drawList.get(i).draw(gl);
	}
	
	_drawList.clear();
}

//-----------------------------------------------------------------------------
public void refresh(GL10 gl)
{
	refresh(gl,_rootLayer);
}

//-----------------------------------------------------------------------------
public CDSLayer find(String name)
{
	if(_rootLayer == null) return(null);

	return(_rootLayer.find(name));
}

/************************************
	private
************************************/
private void run(GL10 gl,CDSLayer target)
{
	if(target._run == true){
		target.run(gl);

		ArrayList<CDSLayer> list = target._nodeList;
		if(list != null){
			int i;
			int size = list.size();
			for(i = 0;i < size;i++){
				run(gl,list.get(i));
			}
		}
	}
}

//-----------------------------------------------------------------------------
private void refresh(GL10 gl,CDSLayer target)
{
	// Unlike run and touch, refresh reaches every layer and ignores _run and _draw.
	target.refresh(gl);

	ArrayList<CDSLayer> list = target._nodeList;
	if(list != null){
		int i;
		int size = list.size();
		for(i = 0;i < size;i++){
			refresh(gl,list.get(i));
		}
	}
}

//-----------------------------------------------------------------------------
private void onTouch(CDSLayer target,CDSTouch touch)
{
	if(target._run == true){
		// 終了じゃなければそのままイベントを反映させる
		target.onTouch(touch);

		ArrayList<CDSLayer> list = target._nodeList;
		if(list != null){
			int i;
			int size = list.size();
			for(i = 0;i < size;i++){
				onTouch(list.get(i),touch);
			}
		}
	}
}

//-----------------------------------------------------------------------------
private void sortDraw(CDSLayer target)
{
	int priority = target._priority;

	// Priority -1 keeps this layer out of the list, but its children are still sorted.
	if(priority == -1){
	}else{
		boolean overwrite = false;
		int i,size; 
		size = _drawList.size();
		for(i = 0;i < size;i++){
			// The layer goes before the first entry whose priority is not smaller, so among equal
			// priorities the layer visited later draws first. For example, priorities 1,3,3 plus a
			// new 3 become 1,new 3,3,3.
			if(priority > _drawList.get(i)._priority){
			}else{
				_drawList.add(i,target);
				overwrite = true;
				break;
			}
		}

		if(overwrite == false){
			_drawList.add(target);
		}
	}

	ArrayList<CDSLayer> list = target._nodeList;
	if(list != null){
		int i;
		int size = list.size();
		CDSLayer node;
		for(i = 0;i < size;i++){
			node = list.get(i);
			// 描画しないけど子画面は生きている可能性がある
			if(node._draw == true){
				// A child with _draw false is skipped together with its whole subtree. The root's
				// own _draw is never checked.
				sortDraw(node);
			}
		}
	}
}

//-----------------------------------------------------------------------------
public void release(GL10 gl)
{
	_rootLayer.releaseLayer(gl);
	_rootLayer = null;

	_drawList.clear();
	// After release the manager has no draw list, so it cannot draw again.
	_drawList = null;
}
}
