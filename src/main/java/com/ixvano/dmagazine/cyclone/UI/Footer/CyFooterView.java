/*
 * Builds and runs a bottom navigation bar of up to five scene buttons drawn on a canvas. The
 * constructor creates one button per shown slot, hiding some slots by app type and account kind,
 * and selects the current scene. onRefreshScreen must then run to size the viewport, lay out icons
 * and render the text labels. Taps go from the touch-up callback into selectButton, which either
 * switches scene at once through the interactor or first runs a login or availability check and
 * applies its result under CyUIConfig.CY_SYNCHRO_GL. Use-state events drive setUseState, which
 * updates button states, moves the selection through fixSelectIndex when needed and recolors via
 * setButtonColor.
 */
package com.ixvano.dmagazine.cyclone.UI.Footer;

import android.content.DialogInterface;
import android.graphics.RectF;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyCircleStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyResourcesButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderDefault;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.top.TopViewRelation;

import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

public class CyFooterView extends CyCanvas {
    private CyApplicationViewController _appViewController;
    private CyApplicationViewInteractor _appViewInteractor;
    /**
     * Background rectangle drawn behind the buttons; onRefreshScreen sizes it and fadeAnimation
     * sets its alpha.
     */
    private CyPrimitive _back;
    /**
     * Returned by getButtonFromSceneIndex when no child has the requested index; it is never added
     * as a child, so release frees it separately.
     */
    private CyResourcesButton mNotUseButton;
    /**
     * Badge over the second child's icon; it exists only in the four-button layout while the
     * recommend tab has not been selected, and onUpdateFrame drops it once it has.
     */
    private CySprite mRedPoint;

    public CyFooterView(CyNodeContext context, CyApplicationViewController controller, CyApplicationViewInteractor interactor) {
        super(context);
        this._appViewController = controller;
        this._appViewInteractor = interactor;
        this._back = new CyPrimitive();
        this.mNotUseButton = null;

        CyButtonStatus status = new CyButtonStatus();
        // Touch is refused on the already selected button, while the controller blocks footer
        // touches, or when the button's state is 10.
        status.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            public boolean onFinished(CyButton button, CyTouch touch) {
                if (button.isSelected() || !CyFooterView.this._appViewController.canFooterTouch() || button.getState() == (byte) 10) {
                    return false;
                }
                return true;
            }
        };
        // Touch-up goes through the private selectButton, which applies availability, login and
        // plan-switch checks before any scene change.
        status.touchUpCallback = new CyButton.CyButtonTouchCallback() {
            public void onFinished(CyButton button) {
                CyFooterView.this.selectButton(button, button._index);
            }
        };

        // One status object is reused for every button; its index is set just before each
        // construction.
        byte appType = interactor.getAppType();
        CyTexture blank = this.mContext.mTextureLoader.getBlankTexture();
        for (int i = 0; i < 5; i++) {
            // For app type 1, slot 2 is always hidden and slot 1 only for platform accounts,
            // leaving four or three buttons; other app types get all five.
            boolean typebook = appType == 1 && ((i == 1 && this._appViewInteractor.isPlatFormAccount()) || i == 2);
            if (typebook) {
                // Unused slots share one hidden button that is not added to the footer
                if (this.mNotUseButton == null) {
                    CyButtonTextureLoaderDefault textureLoader = new CyButtonTextureLoaderDefault(
                            "scenebutton_" + (1) + "_1");
                    // The hidden button gets index 3 and the first scene button's texture, not the
                    // index of the slot it replaces.
                    status.index = 3;
                    this.mNotUseButton = new CyResourcesButton(this.mContext, controller, status, textureLoader);
                    this.mNotUseButton.addChild(new CyDrawNode(new CySprite(blank)));
                }
            } else {
                CyButtonTextureLoaderDefault cyButtonTextureLoaderDefault;
                // Slot 1 of app type 1 uses the heart icon instead of the numbered scene texture.
                if (appType == 1 && i == 1) {
                    cyButtonTextureLoaderDefault = new CyButtonTextureLoaderDefault("cyicon_heart");
                } else {
                    cyButtonTextureLoaderDefault = new CyButtonTextureLoaderDefault("scenebutton_" + (i + 1) + "_1");
                }
                status.index = i;
                CyResourcesButton button = new CyResourcesButton(this.mContext, controller, status, cyButtonTextureLoaderDefault);
                addChild(button);
                // The blank sprite child becomes the label; onRefreshScreen replaces its texture
                // with rendered text, and later code reads it back as child 0.
                button.addChild(new CyDrawNode(new CySprite(blank)));
            }
        }
        // Four children means app type 1 without a platform account, so slot 1 is shown; the badge
        // is created only if the recommend tab has not been selected yet.
        boolean isCreate = this._children.size() == 4 && !this._appViewInteractor.getPartsForApp().isSelectedRecommend();
        if (isCreate) {
            this.mRedPoint = new CySprite(blank);
        } else {
            this.mRedPoint = null;
        }

        // Selection and colors are set here, while sizes and label text wait for onRefreshScreen.
        setButtonSelected(this._appViewInteractor.getCurrentSceneIndex());
        fadeAnimation(1.0f);
    }

    public void onUpdateFrame() {
        // Once setButtonSelected has recorded the recommend visit, the badge texture is freed and
        // the sprite dropped, so later draws and refreshes skip it.
        if (this.mRedPoint != null && this._appViewInteractor.getPartsForApp().isSelectedRecommend()) {
            this.mContext.mTextureLoader.releaseTexture(this.mRedPoint.getTexture());
            this.mRedPoint = null;
        }
    }

    public void onRefreshScreen() {
        CyDeviceInfo deviceinfo = this.mContext.mDeviceInfo;
        CyLayoutStatus layoutstatus = this.mContext.mLayoutStatus;
        this._back.resetVertex();
        // The safe width is truncated to whole pixels so the integer division below works on an
        // exact width.
        float portw = (float) ((int) deviceinfo._safeWidth);
        float footerh = layoutstatus.getFooterHeight();
        float footers = layoutstatus.getFooterAreaScale();
        // The viewport starts footerh above the bottom inset and covers both, so the inset area
        // belongs to the footer.
        setViewPort(deviceinfo._left, (deviceinfo._screenHeight - deviceinfo._bottom) - footerh, portw, deviceinfo._bottom + footerh);

        int width;
        CyButton button = (CyButton) this._children.get(0);
        CyTexture texture = button.getTexture();
        // Buttons span at most the portrait width; on a wider screen the row is centered and no
        // pixel correction is applied.
        if (deviceinfo._portraitWidth > portw) {
            width = (int) Math.ceil((double) portw);
        } else {
            width = (int) Math.ceil((double) deviceinfo._portraitWidth);
        }
        int count = this._children.size();
        // Example: width 393 with five buttons gives buttonw 78 and a remainder of 3.
        int buttonw = width / count;
        for (CyNode node : this._children) {
            ((CyResourcesButton) node).setCollisionSize((float) buttonw, footerh);
        }
        // Spread the leftover pixels over the middle buttons
        int margin;
        // Trace for width 393 and five buttons: remainder 3 widens child 2 to 79 and leaves margin
        // 2, of which 1 shifts the row right below and 1 stays at the right edge. Remainder 4
        // widens children 1 and 3 instead; remainders 1 and 2 stay as margin. With fewer than five
        // buttons only a remainder of 3 widens a child.
        if ((float) width >= portw) {
            if (count < 5) {
                margin = width - (buttonw * count);
                if (margin == 3) {
                    ((CyResourcesButton) this._children.get(2)).setCollisionWidth((float) (buttonw + 1));
                    margin = 2;
                }
            } else {
                margin = width - (buttonw * 5);
                if (margin == 4) {
                    ((CyResourcesButton) this._children.get(1)).setCollisionWidth((float) (buttonw + 1));
                    ((CyResourcesButton) this._children.get(3)).setCollisionWidth((float) (buttonw + 1));
                    margin = 2;
                } else if (margin == 3) {
                    ((CyResourcesButton) this._children.get(2)).setCollisionWidth((float) (buttonw + 1));
                    margin = 2;
                }
            }
        } else {
            margin = 0;
        }
        // Zero when the row fills the width; otherwise half the unused width centers the row.
        float tx = (portw - (float) width) / 2.0f;
        if (margin != 0) {
            // Adds margin minus its half, so margin 2 and margin 1 both shift the row by 1 pixel.
            tx += (float) (margin - (margin / 2));
        }
        // Icon height scales with the footer area scale; icon width keeps the first button
        // texture's aspect via getWidthRate, so all icons share one width.
        float iconh = (this._appViewInteractor.getAppType() == 1 ? 21.0f : 22.0f) * footers;
        float iconw = texture.getWidthRate() * iconh;
        CyTextStatus ts = new CyTextStatus(10.0f * footers);
        CyTextureLoaderForApplication loader = this.mContext.mTextureLoader;
        // Labels are picked by each button's _index, so entries for hidden slots go unused; the
        // two sets differ only in the last label and in the top gap g.
        String[] array;
        float g;
        if (this._appViewInteractor.getAppType() == 1) {
            array = new String[5];
            array[0] = "ホーム";
            array[1] = "おすすめ";
            array[2] = "ランキング";
            array[3] = "さがす";
            array[4] = "マイページ";
            g = 6.0f;
        } else {
            array = new String[5];
            array[0] = "ホーム";
            array[1] = "おすすめ";
            array[2] = "ランキング";
            array[3] = "さがす";
            array[4] = "マイ本棚";
            g = 4.0f;
        }
        float g2 = g * footers;
        for (CyNode node : this._children) {
            CyResourcesButton resButton = (CyResourcesButton) node;
            resButton.setX(tx);
            // Icon is centered within the integer button width starting at tx, g2 below the
            // footer's top.
            resButton.getSprite().setRect(((((float) buttonw) - iconw) * 0.5f) + tx, g2, iconw, iconh);
            CySprite labelSprite = (CySprite) ((CyDrawNode) resButton.getChildIfPossible(0)).get();
            // The label's current texture is passed in along with the text size from ts, and the
            // returned texture replaces it on the sprite.
            CyTexture texture2 = loader.loadTextureFromTextWithRelease(array[resButton._index], ts, (int) portw, labelSprite.getTexture());
            labelSprite.changeTextureWithUV(texture2);
            // Label is centered under the icon, 26 scaled units below the icon's top.
            labelSprite.setRect(((((float) buttonw) - ((float) texture2._width)) * 0.5f) + tx, (26.0f * footers) + g2, (float) texture2._width, (float) texture2._height);
            // Advancing by the button's own width keeps a widened button from overlapping the next
            // one.
            tx += resButton.getWidth();
        }

        if (this.mRedPoint != null) {
            // Badge diameter is 30% of the icon height, e.g. 6.3 for a 21-unit icon at scale 1.
            float circleSize = iconh * 0.3f;
            CyCircleStatus circleStatus = new CyCircleStatus(circleSize, circleSize, (byte) -1, (byte) 0, (byte) 0, (byte) -1);
            CyTexture texture3 = loader.loadTextureFromCircle(circleStatus, this.mRedPoint.getTexture());
            this.mRedPoint.changeTextureWithUV(texture3);
            // Child 1 is the recommend button in the four-button layout, the only layout with a
            // badge; the badge sits at the icon's top-right corner, raised by 15% of its size.
            CySprite sprite = ((CyButton) this._children.get(1)).getSprite();
            this.mRedPoint.setRect(sprite._x + sprite._w, sprite._y - 0.15f * circleSize, circleSize, circleSize);
            this.mRedPoint.resetVertex();
        }
        // The background covers portw by footerh, not the bottom inset below it.
        this._back.setSize(portw, footerh);
    }

    public void touch(CyTouch touch, CyCanvasViewPort viewport) {
        // Touches are ignored until both menus finish closing, and for app type 1 also while the
        // recommend scene shows its more list, the same case in which draw hides the footer.
        if (this._appViewController.isMenuCloseFinish() && this._appViewController.isContentMenuCloseFinish()) {
            if (this._appViewInteractor.getAppType() == 1) {
                CySceneCanvas scene = this._appViewController.getSceneCanvas();
                if (scene != null && scene.getSceneIndexValue().isRecommend() && scene.isMoreList()) {
                    return;
                }
            }
            super.touch(touch, viewport);
        }
    }

    public void draw(CyGraphicSystem graphicsystem, CyCanvasViewPort viewport) {
        // The whole footer, background and badge included, is skipped while app type 1 shows the
        // recommend scene's more list.
        if (this._appViewInteractor.getAppType() == 1) {
            CySceneCanvas scene = this._appViewController.getSceneCanvas();
            if (scene != null && scene.getSceneIndexValue().isRecommend() && scene.isMoreList()) {
                return;
            }
        }
        super.draw(graphicsystem, viewport);
    }

    public void onDraw(CyGraphicSystem graphicsystem) {
        // The background is drawn first so the badge lands on top of it.
        graphicsystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        graphicsystem.draw(this._back);
        if (this.mRedPoint != null) {
            graphicsystem.draw(this.mRedPoint);
        }
    }

    public void setUseState() {
        CyResourcesButton button;
        CySceneIndexState scene = this._appViewInteractor._sceneIndexState;
        int sceneindex = scene.getCurrentSceneIndex();
        byte[] values = this._appViewInteractor._useState.getSceneVisible();
        // Each app type owns five consecutive entries in the visibility table, e.g. app type 1
        // reads entries 5 to 8 for slots 0 to 3; slot 4 always reads entry 4.
        int offset = scene.getAppType() * 5;
        int modindex = sceneindex % 5;
        boolean refresh = false;
        for (CyNode node : this._children) {
            button = (CyResourcesButton) node;
            int i = button._index;
            byte value = i != 4 ? values[i + offset] : values[i];
            // Value 3 marks a closed slot, which is shown with state 0; if the current scene sits
            // on it, the refresh is forced so fixSelectIndex can move away.
            if (value == (byte) 3) {
                if (i == modindex) {
                    refresh = true;
                }
                value = (byte) 0;
            }
            // Only real changes set refresh, so an event that changes nothing leaves selection and
            // colors alone.
            if (value != button.getState()) {
                refresh = true;
                button.setState(value);
            }
        }
        if (refresh) {
            // fixSelectIndex returns a slot from 0 to 4; a different slot is selected through
            // selectButton's full checks.
            sceneindex = fixSelectIndex(sceneindex);
            if (modindex != sceneindex) {
                selectButton(getButtonFromSceneIndex(sceneindex), sceneindex);
            }
            setButtonColor();
        }
    }

    // Falls back to another selectable scene when the requested one is unavailable
    private int fixSelectIndex(int sceneindex) {
        // Slots 1 and 2 are judged by their button state, which for a hidden slot is the shared
        // hidden button's; slots 3 and 4 by the raw table entry, where a closed value 3 also
        // counts as unavailable.
        int modindex = sceneindex % 5;
        byte[] values = this._appViewInteractor._useState.getSceneVisible();
        boolean isFix;
        if (modindex == 1 || modindex == 2) {
            isFix = getButtonFromSceneIndex(modindex).getState() != (byte) 0;
        } else {
            isFix = (modindex == 3 || modindex == 4) && values[modindex] != (byte) 0;
        }
        if (isFix) {
            modindex = 0;
        }
        // When home is also unavailable, the preference is slot 4, then slot 3, then the first
        // enabled of 1 and 2; if none qualifies, 0 is returned anyway. Example: home and slot 4
        // unavailable with values[3] of 0 gives 3.
        if (modindex == 0 && getButtonFromSceneIndex(modindex).getState() != (byte) 0) {
            if (values[4] == (byte) 0) {
                return 4;
            }
            if (values[3] == (byte) 0) {
                return 3;
            }
            for (int i = 1; i < 3; i++) {
                if (getButtonFromSceneIndex(i).getState() == (byte) 0) {
                    return i;
                }
            }
        }
        return modindex;
    }

    public void setButtonSelected(int sceneindex) {
        CyResourcesButton button;
        // Only the button whose _index matches is marked, so a scene index on a hidden slot leaves
        // no button selected.
        int modindex = sceneindex % 5;
        for (CyNode node : this._children) {
            button = (CyResourcesButton) node;
            if (button._index == modindex) {
                button.setIsSelected(true);
                // Selecting slot 1 while the badge exists records the recommend visit, which
                // onUpdateFrame then uses to remove the badge.
                if (this.mRedPoint != null && modindex == 1) {
                    this._appViewInteractor.getPartsForApp().setIsSelectedRecommend();
                }
            } else {
                button.setIsSelected(false);
            }
        }
        setButtonColor();
    }

    /**
     * Accepts a full scene index and reduces it to a slot before the checked selection.
     */
    public void selectButton(int sceneindex) {
        int modindex = sceneindex % 5;
        selectButton(getButtonFromSceneIndex(modindex), modindex);
    }

    private void selectButton(final CyButton button, final int buttonindex) {
        String key;
        // The closed marker is read at the slot's own position in the visibility table.
        boolean isclose = this._appViewInteractor._useState.getSceneVisible()[buttonindex] == (byte) 3;
        // Slots 0 to 2 are ignored unless their state is 0.
        if (buttonindex != 3 && buttonindex != 4) {
            if (button.getState() != 0) {
                return;
            }
        } else {
            // A closed slot 3 is highlighted at once, then the login dialog runs through
            // setLockWithUnlockThread; its callback takes the GL lock and rechecks isRelease
            // because the footer may be released meanwhile. Closing the dialog restores a valid
            // selection, otherwise scene 3 opens. The early return skips cancelTouchDown.
            if (isclose && buttonindex == 3) {
                setButtonSelected(buttonindex);
                final FragmentActivity activity = this._appViewController.getActivity();
                this._appViewController.setLockWithUnlockThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CyFooterView.this.isRelease()) {
                            TopViewRelation.showDialogForLogin(activity, new TopViewRelation.LoginDialogCallback() {
                                @Override
                                public void onFinished(boolean isclose2) {
                                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                        if (!CyFooterView.this.isRelease()) {
                                            CyFooterView.this._appViewController.event(CyUIConfig.CyEventTouchesCancelled, null);
                                            CyFooterView.this._appViewController.event(CyUIConfig.CyEventEndWebView, null);
                                            if (isclose2) {
                                                CyFooterView.this.resetIndexWhenSelectCancel();
                                            } else {
                                                CyFooterView.this._appViewInteractor.selectSceneIndexForFooter(buttonindex);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }
            // State 1 on slots 3 and 4 ties the feature to a plan switch keyed "search" or
            // "bookshelf"; with the switch at 0 a message dialog is shown and nothing changes,
            // otherwise selection proceeds.
            if (button.getState() == 1) {
                if (buttonindex == 4) {
                    key = "bookshelf";
                } else {
                    key = "search";
                }
                if (this._appViewInteractor._useState.getPlanSwitch(key) == 0) {
                    this._appViewController.openDialog(this.mContext.getActivity(), BehaviorManager.getMessageForOffSwitch(key), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    return;
                }
            }
        }
        // Slot 4 is highlighted first, then the availability check runs on the unlock thread; a
        // negative answer rolls back via resetIndexWhenSelectCancel.
        if (buttonindex == 4) {
            setButtonSelected(buttonindex);
            final FragmentActivity activity2 = this._appViewController.getActivity();
            this._appViewController.setLockWithUnlockThread(new Runnable() {
                @Override
                public void run() {
                    if (!CyFooterView.this.isRelease()) {
                        TopViewRelation.isAvailableMyBook(activity2, new TopViewRelation.MyBookAvailableCallback() {
                            @Override
                            public void onFinished(boolean isavailable) {
                                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                    if (!CyFooterView.this.isRelease()) {
                                        CyFooterView.this._appViewController.event(CyUIConfig.CyEventTouchesCancelled, null);
                                        CyFooterView.this._appViewController.event(CyUIConfig.CyEventEndWebView, null);
                                        if (isavailable) {
                                            CyFooterView.this._appViewInteractor.selectSceneIndexForFooter(buttonindex);
                                        } else {
                                            CyFooterView.this.resetIndexWhenSelectCancel();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            this._appViewInteractor.selectSceneIndexForFooter(buttonindex);
        }
        // Reached after immediate switches and after scheduling the slot 4 check, but not after
        // the two early returns.
        button.cancelTouchDown();
    }

    private void resetIndexWhenSelectCancel() {
        // Moves highlight and scene to the fallback slot for the current scene, used when a login
        // or availability check is declined.
        int sceneindex = fixSelectIndex(this._appViewInteractor.getCurrentSceneIndex());
        setButtonSelected(sceneindex);
        this._appViewInteractor.selectSceneIndexForFooter(sceneindex);
    }

    public void selectWithFix(int sceneindex) {
        // Compares the current slot with the fixed target, so nothing happens when they match;
        // otherwise the change still goes through selectButton's checks.
        int modindex = this._appViewInteractor.getCurrentSceneIndex() % 5;
        int fixindex = fixSelectIndex(sceneindex);
        if (modindex != fixindex) {
            selectButton(getButtonFromSceneIndex(fixindex), fixindex);
            setButtonColor();
        }
    }

    /**
     * Same y as the viewport set in onRefreshScreen, available without a refresh.
     */
    public float getDefaultViewPortY() {
        CyDeviceInfo deviceinfo = this.mContext.mDeviceInfo;
        CyLayoutStatus layoutstatus = this.mContext.mLayoutStatus;
        return (deviceinfo._screenHeight - deviceinfo._bottom) - layoutstatus.getFooterHeight();
    }

    private void setButtonColor() {
        for (CyNode node : this._children) {
            CyResourcesButton button = (CyResourcesButton) node;
            CySprite sprite = (CySprite) ((CyDrawNode) button.getChildIfPossible(0)).get();
            // The state 1 color takes precedence over the selected color, and icon and label
            // always get the same color.
            if (button.getState() == 1) {
                button.getSprite().setColor((byte) -86, (byte) -86, (byte) -86, (byte) -1);
                sprite.setColor((byte) -86, (byte) -86, (byte) -86, (byte) -1);
            } else if (button.isSelected()) {
                button.getSprite().setColor((byte) 0, (byte) -111, (byte) 93, (byte) -1);
                sprite.setColor((byte) 0, (byte) -111, (byte) 93, (byte) -1);
            } else {
                button.getSprite().setColor((byte) 96, (byte) 96, (byte) 96, (byte) -1);
                sprite.setColor((byte) 96, (byte) 96, (byte) 96, (byte) -1);
            }
        }
    }

    private CyResourcesButton getButtonFromSceneIndex(int sceneIndex) {
        CyResourcesButton button;
        // Linear search over the shown buttons; a slot with no button yields the hidden button, or
        // null when none was created.
        int modindex = sceneIndex % 5;
        int end = this._children.size();
        for (int i = 0; i < end; i++) {
            button = (CyResourcesButton) this._children.get(i);
            if (button._index == modindex) {
                return button;
            }
        }
        return this.mNotUseButton;
    }

    public RectF getTutorialTargetRect(float offsetX, float top) {
        // Left edge is the first button's x plus offsetX; the portrait width and the background
        // height are passed as the right and bottom coordinates.
        return new RectF(((CyResourcesButton) this._children.get(0)).getX() + offsetX, top, this.mContext.mDeviceInfo._portraitWidth, this._back._h);
    }

    public boolean onCheckPositionForType(int type, float x, float y) {
        // The type argument is ignored; the tutorial facade decides from this view and the point.
        return CyActiveTutorialFacade.getInstance().processOn(this, x, y);
    }

    public boolean onEvent(int kind, Object obj) {
        // Use-state events are handled here and return false after updating; all other events go
        // to the canvas.
        if (kind != CyUIConfig.CyEventUseState) {
            return super.onEvent(kind, obj);
        }
        setUseState();
        return false;
    }

    public void release() {
        // Each child's label texture is released, then the hidden button, which is not a child,
        // and the badge texture, before the canvas releases itself.
        if (this._children != null) {
            CyTextureLoaderForApplication textureloader = this.mContext.mTextureLoader;
            for (CyNode node : this._children) {
                textureloader.releaseTexture(((CySprite) ((CyDrawNode) ((CyResourcesButton) node).getChildIfPossible(0)).get()).getTexture());
            }
            if (this.mNotUseButton != null) {
                this.mNotUseButton.release();
            }
            if (this.mRedPoint != null) {
                textureloader.releaseTexture(this.mRedPoint.getTexture());
            }
            super.release();
        }
    }

    public void fadeAnimation(float fadeRate) {
        // Alpha is 204 times the rate, e.g. 204 at 1.0 and 102 at 0.5.
        this._back.setAlphaBlendOne((byte) ((int) (204.0f * fadeRate)));
    }
}
