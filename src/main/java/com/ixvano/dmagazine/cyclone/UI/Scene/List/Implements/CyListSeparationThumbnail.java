/*
 * A placeholder row in the thumbnail list that draws only a fixed, centred line of black text in
 * place of a content thumbnail. It overrides the base thumbnail hooks to report itself as a dummy,
 * to ignore touches, and to skip icons, state badges, shadows and text refresh. createText renders
 * the message fitted to the safe width, and setTextPosition centres it in the list panel. Each
 * screen refresh rebuilds and repositions the text.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;

public class CyListSeparationThumbnail extends CyListThumbnail
{
    private CySprite _textSprite;
    public CyListSeparationThumbnail(int cnt, CyThumbnailLineStatus lineStatus, CyContent contentData)
    {
        super(cnt, lineStatus, contentData);
        _textSprite = new CySprite(lineStatus.getSceneStatus().getBlankTexture());
        _textSprite.setRGB((byte)0, (byte)0, (byte)0);

        createText(lineStatus);
    }

    @Override
    public void setTextString(CyThumbnailLineStatus lineStatus) {
        if(_nameText == null) _nameText = "";
        if(_dateText == null) _dateText = "";
    }

    public void createText(CyThumbnailLineStatus lineStatus)
    {
        CyListStatus sceneStatus = ((CyListStatus)(lineStatus.getSceneStatus()));

        int width = (int)sceneStatus._safeWidth;
        // The message is rendered at 1.181 times the list's name font size, with the size fitted
        // so that the text fits the safe width.
        float size = sceneStatus.getNameTextStatus().getFontSize() * 1.181f;
        final String text = "\u8cfc\u5165\u3057\u305f\u4f5c\u54c1\u3092\u6574\u7406\u4e2d";
        CyTextStatus status = CyTextStatus.createFitFontSizeTextStatus(text, size, width);
        status.setCalcData();

        CyTexture tex = _textSprite.getTexture();
        // The current texture is handed to createTextHolder along with the text, and the result
        // becomes the sprite's texture with matching UVs.
        _textSprite.changeTextureWithUV(sceneStatus.createTextHolder(text, status, width, true, tex));
    }

    @Override
    public void requestText(CyThumbnailLineStatus lineStatus, boolean textLoaded) {
        setTextString(lineStatus);
        if(_thmObject != null) {
            _thmObject.requestTextForList(lineStatus, textLoaded, this);
        }

        if(textLoaded) {
            setText(lineStatus);
        }
    }

    @Override
    public boolean needsStateIcon() { return false; }

    @Override
    public void drawForList(CyGraphicSystem context, boolean buy)
    {
        if(_textSprite == null) return;
        context.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
        context.draw(_textSprite);
    }

    @Override
    public void addShadowBuffer(CyGraphicSystem context) { }

    @Override
    public void setTextPosition(CyThumbnailLineStatus lineStatus)
    {
        if(_textSprite == null) return;
        CyListStatus sceneStatus = (CyListStatus)lineStatus.getSceneStatus();
        float w=_textSprite.getTexture()._width;
        float h=_textSprite.getTexture()._height;
        // Centres the text in the safe width, cancelling the item's own _centerX and the list's
        // _allFixX so the message stays centred on screen. Example: safe width 1000, text width
        // 400 and both offsets 0 gives x = 300. It is also centred vertically in _listPanelHeight.
        _textSprite.setRect((float) ((sceneStatus._safeWidth-w)*0.5f-_centerX-sceneStatus._allFixX),
                (sceneStatus._listPanelHeight-h)*0.5f, w, h);
    }

    @Override
    public void setTextAlpha(byte alpha) {
        if(_textSprite!=null)
            _textSprite.setAlpha(alpha);
    }

    @Override
    public byte checkTouchType(float tX, float tY, int beforeTouchType, CySceneStatus sceneStatus){ return CySceneConfig.CY_TOUCHVIEWTYPE_NON; }
    @Override
    public boolean isDummy(){return true;}
    @Override
    public boolean needsContentStatusRequestWithReset(){return false;}
    @Override
    public CyPlacementSprite2 getIconSprite(){return null;}
    @Override
    public boolean isRightUpDraw(){return false;}
    @Override
    public boolean shouldFixText(){ return false; }
    @Override
    public boolean isThumbnailComplete() { return true; }

    @Override
    public void onRefreshScreenList(CyTextureLoaderForApplication loader, CyThumbnailLineStatus lineStatus) {
        // If text had been loaded, it is cleared and requested again, passing on whether it had
        // been set, so the refreshed row keeps the same text state.
        super.onRefreshScreen(loader, lineStatus, false);
        if(getTextLoad() != 0){
            boolean textLoad = isSettedText();
            clearText(loader);
            setRect(lineStatus);
            requestText(lineStatus, textLoad);
        }
        else{
            setRect(lineStatus);
        }

        createText(lineStatus);
        setTextPosition(lineStatus);
    }
    @Override
    public boolean createRightUpSprite(CyThumbnailLineStatus lineStatus){ return false; }
    @Override
    public boolean createThmIcon(CyThumbnailLineStatus lineStatus, boolean updateRequest){ return false; }

    @Override
    public void confirmRightUpPosition(CyThumbnailLineStatus lineStatus){ }
    @Override
    public void confirmRightUpSize(CyThumbnailLineStatus lineStatus){ }
    @Override
    public void confirmStateSize(CyThumbnailLineStatus lineStatus){ }
    @Override
    public void confirmStatePosition(CyThumbnailLineStatus lineStatus){ }

    @Override
    public boolean needsCreateObjectInDrawList() { return false; }
    @Override
    public boolean refreshTextCreate() { return false; }
    @Override
    public boolean refreshThmCreate() { return false; }
    @Override
    public boolean needsDefaultIconSprite() { return false; }
    @Override
    public boolean needsCreateIconWhenText() { return false; }
    @Override
    public boolean setNeedsCancelRequest() { return false; }

    @Override
    public void release(CyTextureLoaderForApplication loader, CyApplicationViewInteractor interactor){
        super.release(loader, interactor);
        // The message texture is released separately from what the base release handles.
        loader.releaseTexture(_textSprite.getTexture());
    }
}
