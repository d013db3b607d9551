/*
 * A node of a layer tree. Each layer holds an ordered child list, a draw priority and flags that
 * CDSLayerManager reads as it walks the tree to run, touch and draw. Subclasses override run,
 * draw, onTouch and refresh, which do nothing here. Children are reached only through _nodeList;
 * release sets it to null, after which find returns null and releaseLayer does nothing.
 */
package com.ixvano.dmagazine.cyclone.Library;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

//*****************************************************************************
public class CDSLayer
{
//	レイヤー制御用
//*****************************************************************************
	public String _name;
	public int _priority;		// 小さいほど先に描画（-1 は自身を描画しない）
	public boolean _draw;		// false なら自身と子を描画しない
	public boolean _run;		// 子のランも実行される
	protected CDSAppDelegate _delegate;
	protected ArrayList<CDSLayer> _nodeList;

//*****************************************************************************
public CDSLayer(){ this(null); }

//=============================================================================
public CDSLayer(CDSAppDelegate delegate)
{
	_name = null;

	_nodeList = new ArrayList<CDSLayer>();

	_delegate = delegate;
	_priority = -1;
	_draw = true;

	_run = true;
}

//-----------------------------------------------------------------------------
public CDSLayer(CDSAppDelegate delegate,int priority)
{
	_name = null;

	_nodeList = new ArrayList<CDSLayer>();

	_delegate = delegate;
	_priority = priority;
	_draw = true;

	_run = true;
}

//-----------------------------------------------------------------------------
public void addChild(CDSLayer child,String name)
{
	// A null name keeps whatever name the child already has, and nothing stops the same child from
	// being added twice.
	_nodeList.add(child);
	if(name != null){
		child.setName(name);
	}
}

//-----------------------------------------------------------------------------
public void insertChild(CDSLayer child,String name,int n)
{
	// n must be between 0 and the current child count, or ArrayList throws
	// IndexOutOfBoundsException. Children earlier in the list are run, touched and sorted first.
	_nodeList.add(n,child);
	if(name != null){
		child.setName(name);
	}
}

//-----------------------------------------------------------------------------
public void removeChild(CDSLayer child)
{
	// The child's name is cleared even when it is not in this list, and remove drops only the
	// first matching entry.
	child.setName(null);

	_nodeList.remove(child);
}

//-----------------------------------------------------------------------------
public void removeAllChild(){ _nodeList.clear(); }

//-----------------------------------------------------------------------------
public void setName(String name)
{
	_name = name;
}

//-----------------------------------------------------------------------------
protected void release(GL10 gl)
{
	// Children are not released here; releaseLayer releases them first and then calls this method.
	if(_nodeList != null) _nodeList.clear(); _nodeList = null;
	_delegate = null;
	_name = null;
}

//-----------------------------------------------------------------------------
public void setPriority(int priority) { _priority = priority; }
public void setDrawFlag(boolean draw){ _draw = draw; }
public void setRunFlag(boolean run){ _run = run; }

//-----------------------------------------------------------------------------
public CDSLayer find(String name)
{
	// The search is depth first, checking this layer before its children in list order, so the
	// first match wins when names repeat; a null _name never matches.
	if(name == null || _nodeList == null) return(null);

	if(name.equals(_name)) return(this);

	int i;
	int size = _nodeList.size();
	CDSLayer find;
	CDSLayer node;
	for(i = 0;i < size;i++){
		node = _nodeList.get(i);
		if((find = node.find(name)) != null){
			return(find);
		 }
	}
	
	return(null);
}

//-----------------------------------------------------------------------------
public void releaseLayer(GL10 gl)
{
	// Children are released before their parent. Because release nulls _nodeList, a second call on
	// the same layer does nothing.
	if(_nodeList != null){
		int i;
		int size = _nodeList.size();
		for(i = 0;i < size;i++){
			 (_nodeList.get(i)).releaseLayer(gl);
		}

		release(gl);
	}
}

//-----------------------------------------------------------------------------
public void refresh(GL10 gl){}


//-----------------------------------------------------------------------------
	public void draw(GL10 gl)
	{
	}

//-----------------------------------------------------------------------------
	public void run(GL10 gl)
	{
	}

//-----------------------------------------------------------------------------
	public void onTouch(CDSTouch touch) {}
	
}
