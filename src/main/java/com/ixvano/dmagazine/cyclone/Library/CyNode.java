/*
 * Builds a tree in which each node owns an ordered list of children. Traversals visit a node
 * before its children, in list order, except release, which finishes the children first.
 * Subclasses plug in through the on-prefixed hooks, and a false return from onTouch,
 * onTouchFromPinch or onEvent stops that traversal below the node. Draw and touch pass one
 * CyCanvasViewPort down the tree; a parent saves its origin and scissor and restores them after
 * any child whose needsChangeViewPort is true. A null child list marks a released node, and the
 * traversal and child-list methods then do nothing or return false or null.
 */
package com.ixvano.dmagazine.cyclone.Library;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;

import java.util.ArrayList;

// Cycloneの基本単位ノードクラス

public class CyNode {

    /**
     * This list is null only after release; isRelease reads it, and a parent's removeChildIfBlank
     * drops children in that state.
     */
    protected ArrayList<CyNode> _children;

    public CyNode() {
        _children = new ArrayList<CyNode>();
    }

    //
    // 子ノードの操作
    //

    // 子ノードの追加
    public void addChild(CyNode node) {

        // Calls on a released node or with a null node are ignored. The same node may be added
        // more than once and is then visited once per entry.
        if (_children == null) {
            return;
        }

        if (node == null) {
            return;
        }

        _children.add(node);
    }

    // 子ノードの指定位置への挿入
    public void insertChild(CyNode node, int index) {
        if (_children == null) {
            return;
        }

        if (node == null) {
            return;
        }

        // ArrayList.add throws IndexOutOfBoundsException unless index is between 0 and the current
        // size inclusive. For example, with 3 children, index 3 appends.
        _children.add(index, node);
    }

    // 子ノードの削除
    public void removeChild(CyNode node) {
        if (_children == null) {
            return;
        }

        if (node == null) {
            return;
        }

        // Removes only the first entry equal to node, so a node added twice stays once. The
        // removed node is not released.
        _children.remove(node);
    }

    // 子ノードを再帰的に確認してリリース済みであればremoveする
    public void removeChildIfBlank() {

        if (_children == null) {
            return;
        }

        // 走査中に削除しないよう、削除対象を集めてから削除する
        int count = _children.size();
        ArrayList<CyNode> blackLists = null;

        for (int i=0;i<count;i++) {
            CyNode node = _children.get(i);

            // Released children are collected without recursion, since their own list is already
            // null. Live children are pruned recursively, so one call cleans the whole subtree.
            if (node.isRelease()) {
                // リリース済みなので削除対象のリストに入れる
                if (blackLists == null) {
                    blackLists = new ArrayList<CyNode>();
                }

                blackLists.add(node);
            } else {
                // リリースされていないので下層のチェックをする
                node.removeChildIfBlank();
            }
        }

        if (blackLists != null) {
            // 削除対象があったので処理をする
            count = blackLists.size();
            for (int i=0;i<count;i++) {

                CyNode node = blackLists.get(i);
                _children.remove(node);
            }
        }
    }

    // 子ノードのすべてを削除する
    public void removeAllChildren() {
        if (_children == null) {
            return;
        }


        // Children are only detached, not released, so their onFinal does not run here.
        _children.clear();
    }


    //
    //　　ユーティリティ
    //

    // 子ノードの取得
    public ArrayList<CyNode> getChildren() {
        // Returns the list itself, not a copy, so callers that change it change this node's
        // children. It is null once the node is released.
        return _children;
    }

    // 子ノードの取得
    // 範囲外の場合はnullを返す
    public CyNode getChildIfPossible(int index) {

        if (_children == null) {
            return null;
        }
        // For example, with 3 children, index 3 or above returns null instead of throwing.
        if (_children.size() <= index) {
            return null;
        }

        return _children.get(index);
    }



    //
    //  基本的な処理イベント
    //

    // フレーム更新処理
    public void updateFrame() {
        // 下層のupdateFrameを発行する

        if (_children != null) {

            // 自分の前処理のイベント
            onUpdateFrame();

            // The count is read after this node's hook, so children the hook appends are updated
            // in this pass, while children appended by a child's update wait until the next frame.
            int count = _children.size();
            for (int i=0;i<count;i++) {
                CyNode node = _children.get(i);
                node.updateFrame();
            }
        }
    }

    public void onUpdateFrame() {
        // 何もしない
        // サブクラスで上書きして使う
    }


    // 表示処理
    public void draw(CyGraphicSystem GSys, CyCanvasViewPort canvasViewPort) {
        // 下層のdrawを発行する

        if (_children != null) {
            int count = _children.size();
            // A leaf just draws itself and has nothing to restore, because it has no child that
            // could change the viewport.
            if (count == 0) {

                // 下層のnodeがない＝自分自身が純粋なノードである
                // 自分の描画イベント
                onDraw(GSys);
            } else {
                // 前の状態を記憶する
                float fx = canvasViewPort._x;
                float fy = canvasViewPort._y;
                // This snapshot of origin and scissor is taken before any child runs, so changes a
                // viewport-changing child makes can be undone.
                int sc1 = canvasViewPort._scissorX;
                int sc2 = canvasViewPort._scissorY;
                int sc3 = canvasViewPort._scissorW;
                int sc4 = canvasViewPort._scissorH;

                // 自分の描画イベント
                onDraw(GSys);


                // 各ノードの描画処理
                for (int i=0;i<count;i++) {
                    CyNode node = _children.get(i);
                    // A child such as CyCanvas rewrites the shared viewport in place, and only
                    // children reporting needsChangeViewPort are followed by a restore. For
                    // example, a canvas that moved the origin from 0 to 50 is undone back to 0
                    // before the next sibling draws, and the restored state is sent to the
                    // graphics system again.
                    node.draw(GSys, canvasViewPort);


                    // ビューポートが変更された可能性がある場合は次の処理の前にビューポートを初期化する
                    if (node.needsChangeViewPort()) {
                        // ビューポートをもとに戻す
                        canvasViewPort._x = fx;
                        canvasViewPort._y = fy;
                        canvasViewPort._scissorX = sc1;
                        canvasViewPort._scissorY = sc2;
                        canvasViewPort._scissorW = sc3;
                        canvasViewPort._scissorH = sc4;

                        // ビューポートの変更を命令する
                        GSys.setViewPort(canvasViewPort);
                    }
                }
            }
        }
    }

    // 自分自身の描画処理
    public void onDraw(CyGraphicSystem GSys){
        // 何もしない
        // サブクラスで上書きして使う
    }


    // キャプチャ時の描画処理
    public void drawWhenCapture(CyGraphicSystem GSys) {
        // 何もしない
        // サブクラスで上書きして使う
    }




    // タッチ処理
    // タッチの特質上全ノードが対象となる
    public void touch(CyTouch touch, CyCanvasViewPort canvasViewPort) {
        // 下層のtouchを発行する

        if (_children != null) {
            int count = _children.size();
            // A leaf ignores the onTouch return value, while for a parent a false return keeps the
            // touch from every child.
            if (count == 0) {
                // 下層のnodeがない＝自分自身が純粋なノードである
                // 自分のタッチイベント
                onTouch(touch);
            } else {
                // 前の状態を記憶する
                float fx = canvasViewPort._x;
                float fy = canvasViewPort._y;
                int sc1 = canvasViewPort._scissorX;
                int sc2 = canvasViewPort._scissorY;
                int sc3 = canvasViewPort._scissorW;
                int sc4 = canvasViewPort._scissorH;

                // 自分自身のタッチイベントを発行し、trueなら下層にも発行する
                if ( onTouch(touch) ){

                    // 各ノードのタッチイベント発行
                    for (int i=0;i<count;i++) {
                        CyNode node = _children.get(i);
                        // The restore passes the saved viewport to the touch object instead of the
                        // graphics system, matching how CyCanvas hands the touch object its
                        // adjusted viewport.
                        node.touch(touch, canvasViewPort);

                        // ビューポートが変更された可能性がある場合は次の処理の前にビューポートを初期化する
                        if (node.needsChangeViewPort()) {
                            // ビューポートをもとに戻す
                            canvasViewPort._x = fx;
                            canvasViewPort._y = fy;
                            canvasViewPort._scissorX = sc1;
                            canvasViewPort._scissorY = sc2;
                            canvasViewPort._scissorW = sc3;
                            canvasViewPort._scissorH = sc4;

                            // ビューポートの変更を命令する
                            touch.setCanvasViewPort(canvasViewPort);
                        }
                    }
                }
            }
        }
    }

    // 自分自身のタッチ処理
    // trueを返すと下層にもタッチを伝える
    public boolean onTouch(CyTouch touch) {
        // 何もしない
        // サブクラスで上書きして使う
        return true;
    }


    // ピンチからのタッチ処理
    // タッチの特質上全ノードが対象となる
    public void touchFromPinch(CyTouch touch, CyCanvasViewPort canvasViewPort) {
        // 下層のtouchFromPinchを発行する

        if (_children != null) {
            int count = _children.size();
            if (count == 0) {
                // 下層のnodeがない＝自分自身が純粋なノードである
                // 自分のタッチイベント
                onTouchFromPinch(touch);
            } else {

                // 前の状態を記憶する
                float fx = canvasViewPort._x;
                float fy = canvasViewPort._y;
                int sc1 = canvasViewPort._scissorX;
                int sc2 = canvasViewPort._scissorY;
                int sc3 = canvasViewPort._scissorW;
                int sc4 = canvasViewPort._scissorH;

                // 自分自身のタッチイベントを発行し、trueなら下層にも発行する
                if ( onTouchFromPinch(touch) ){
                    // 各ノードのタッチイベント発行
                    for (int i=0;i<count;i++) {
                        CyNode node = _children.get(i);
                        // Uses the same save, dispatch and restore pattern as touch, with the
                        // pinch hooks.
                        node.touchFromPinch(touch, canvasViewPort);

                        // ビューポートが変更された可能性がある場合は次の処理の前にビューポートを初期化する
                        if (node.needsChangeViewPort()) {
                            // ビューポートをもとに戻す
                            canvasViewPort._x = fx;
                            canvasViewPort._y = fy;
                            canvasViewPort._scissorX = sc1;
                            canvasViewPort._scissorY = sc2;
                            canvasViewPort._scissorW = sc3;
                            canvasViewPort._scissorH = sc4;

                            // ビューポートの変更を命令する
                            touch.setCanvasViewPort(canvasViewPort);
                        }

                    }
                }
            }
        }
    }

    // 自分自身のピンチからのタッチ処理
    // trueを返すと下層にもタッチを伝える
    public boolean onTouchFromPinch(CyTouch touch) {
        // 何もしない
        // サブクラスで上書きして使う
        return true;
    }


    // 指定ノードの位置チェック
    // 見つかればtrue、無ければfalseを返す
    // 全てのノードが対象
    public boolean checkPositionForNode(CyNode node, float x, float y) {

        if (_children != null) {

            // Matching uses equals, and the target's hook runs with the coordinates as received.
            // True is returned whatever the hook does, and the depth-first search stops at the
            // first match; a released target returns false because this check sits inside the null
            // test.
            if (node.equals(this)) {
                // 指定ノードが自分だったのでチェックを行う
                onCheckPositionForNode(x, y);
                return true;
            }
            else {

                int count = _children.size();
                if (count != 0) {
                    // 下層のノードを再帰的に探索する
                    for (int i = 0; i < count; i++) {
                        CyNode tempNode = _children.get(i);

                        if (tempNode.checkPositionForNode(node, x, y) == true) {
                            // 見つかったので探索を中断する
                            return true;

                        }
                    }
                }
            }
        }

        // 見つからなかった
        return false;
    }

    // 自分自身の位置チェック処理
    public void onCheckPositionForNode(float x, float y) {
        // 何もしない
        // サブクラスで上書きして使う
    }


    // typeチェック
    // 見つかればtrue、無ければfalseを返す
    // 全てのノードが対象
    public boolean checkPositionForType(int type, float x, float y) {

        // A released node neither matches nor searches further, because everything sits inside
        // this null check.
        if (_children != null) {

            // 自分自身もチェックする
            if (onCheckPositionForType(type, x, y)) {
                // 自分自身のtypeが適合していたのでおわり
                return true;
            }
            else {
                // 自分のtypeが適合しなかった

                int count = _children.size();
                // This node's own answer wins before any child is asked, and the first child
                // subtree that matches ends the loop.
                if (count != 0) {
                    // 下層のnodeにtypeの適合があるかを再帰的に確認していく
                    for (int i = 0; i < count; i++) {
                        CyNode tempNode = _children.get(i);

                        // 再帰的に検索する
                        if ( tempNode.checkPositionForType(type, x, y)) {
                            // 見つかったので探索を中断する
                            return true;
                        }
                    }
                }
            }
        }

        // 最後まで見つからなかった
        return false;
    }

    // 自分自身のtypeチェック処理
    public boolean onCheckPositionForType(int type, float x, float y) {
        // 何もしない
        // サブクラスで上書きして使う
        return false;
    }


    // その他のイベント処理
    //  指定したイベントコードを下層に発行する
    public void event(int code, Object o) {
        // 下層のeventを発行する

        if (_children == null) {
            return;
        }

        // 自分自身のイベント処理から先に処理する
        // falseが返った場合は下層に通知しない
        boolean continuedEvent = onEvent(code,o);
        // A false from onEvent keeps the event from every descendant; the same code and object go
        // unchanged to each child.
        if (continuedEvent) {
            int count = _children.size();

            // 下層に通知を続ける
            for (int i=0;i<count;i++) {
                CyNode node = _children.get(i);
                node.event(code, o);
            }
        }
    }

    // 自分自身のイベント処理
    public boolean onEvent(int code, Object o) {
        // 何もしない
        // サブクラスで上書きして使う
        return true;
    }


    // スクリーンリフレッシュ処理
    // ノードツリーの最初のノードから指令する想定
    public void refreshScreen() {
        // The hook runs before the children, so a parent finishes its refresh before its
        // descendants refresh.
        if (_children != null) {
            // 自分の処理と、
            onRefreshScreen();

            // 下層に処理のコールをする
            int count = _children.size();
            for (int i=0;i<count;i++) {
                CyNode node = _children.get(i);
                node.refreshScreen();
            }
        }
    }

    public void onRefreshScreen() {
        // 何もしない
        // サブクラスで上書きして使う
    }


    // 直下の子ノードに含まれているかの確認用
    public boolean containsNodeWithoutChild(CyNode node) {
        // 孫以下のノードはチェックしない

        if (_children != null) {

            int count = _children.size();
            for (int i=0;i<count;i++) {
                CyNode tempNode = _children.get(i);

                // Only direct children are compared with node.equals, so a grandchild returns
                // false.
                if (node.equals(tempNode)) {
                    // 発見
                    return true;
                }
            }
        }

        // 見つからなかった
        return false;
    }






    // このノードがビューポートを変更するか
    // ビューポートを変更するノードはtrueを返す
    public boolean needsChangeViewPort() {
        // 初期値はfalse
        return false;
    }



    // このノードがリリースされているかを子ノードリストの有無から判断する
    // リリースされているときtrueを返す
    public boolean isRelease(){

        // listがnullかどうかで判断する
        return (_children == null);
    }

    // 子ノードを含めて破棄する
    public void release() {

        // A second release of the same node returns here, so a node shared by two parents is
        // finalized once.
        if (_children == null) {
            return;
        }

        int count = _children.size();
        for (int i=0;i<count;i++) {

            // 子供の終了処理をそのまま実行させる
            CyNode node = _children.get(i);
            // Children are released before this node's onFinal, so the hook runs after its whole
            // subtree is finalized.
            node.release();
        }

        onFinal();

        _children.clear();
        // Setting the list to null marks the node released for isRelease and for the null checks
        // in the other methods.
        _children = null;
    }

    public void onFinal() {
        // 何もしない
        // サブクラスで上書きして使う
    }


}
