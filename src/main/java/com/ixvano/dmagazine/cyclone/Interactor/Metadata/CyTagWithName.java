/*
 * Tag that can hold its own name over the one from the entity: setName ignores null and reports
 * whether a local name is held, and both getters fall back to CyTag only while no local name has
 * been set.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;

//TagExには該当しない
public class CyTagWithName extends CyTag
{
    private String _name;


    public CyTagWithName(CyTagEntity tagEntity)
    {
        super(tagEntity);
        _name = null;
    }

    @Override
    public boolean setName(String name)
    {
        if (name != null)
            _name = name;
        return !(_name == null);
    }

    @Override
    public String getName()
    {
        if (_name != null)
            return _name;
        return super.getName();
    }

    @Override
    public String getNameNotNull()
    {
        if (_name != null)
            return _name;
        return super.getNameNotNull();
    }

}
