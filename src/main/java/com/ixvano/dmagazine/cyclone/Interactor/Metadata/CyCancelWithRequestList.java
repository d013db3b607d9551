/*
 * Holds a queue of CyThreadSet tasks and passes them to the thread manager one per requestNext
 * call, head first, while the cancel check is not set. cleanIfCancel empties the queue on
 * cancellation and returns true. Otherwise it returns true only when the queue is empty, so a
 * caller can treat true as finished.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyThreadSet;

import java.util.ArrayList;

public class CyCancelWithRequestList {

    private ArrayList<CyThreadSet> _list;
    private CyCancelCheck _cancelCheck;
    private CyThreadManager _threadManager;

    public CyCancelWithRequestList(CyCancelCheck cancelCheck, CyThreadManager threadManager){
        _list = new ArrayList<>();
        _cancelCheck = cancelCheck;
        _threadManager = threadManager;
    }

    public void add(CyThreadSet cancelSet){
        _list.add(cancelSet);
    }

    public void requestNext(){
        if(_list.size() > 0 && !_cancelCheck.isCancel()) {
            CyThreadSet set = _list.get(0);
            _threadManager.addThread(set);
            // The head is removed after it is handed over, so each set is submitted once.
            _list.remove(set);
        }
    }

    public boolean cleanIfCancel(){
        if(_cancelCheck.isCancel()){
            _list.clear();
            return true;
        }
        return (_list.size() <= 0);
    }

    public void clean(){
        _list.clear();
    }
}
