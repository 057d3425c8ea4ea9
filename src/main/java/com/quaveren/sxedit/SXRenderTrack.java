/*
 * Wraps one native render track and forwards each operation to native code, keyed by the manager
 * handle, the owner type's value and the track ID. The operations cover transform state, five
 * parallel groups of effects, a transition and keyframes. Most Java entry points first check the
 * manager handle and return a neutral default when it is 0. Effect calls wrap any non-zero native
 * handle in a new Java effect object that carries the same manager handle and track ID; a handle
 * of 0 maps to null. Keyframe values and tangents travel as flat float arrays whose length tells
 * the native side whether the value is a scalar or a point.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.delegate.SXAnimationDelegate;
import com.quaveren.sxedit.delegate.SXFilterDelegate;
import com.quaveren.sxedit.delegate.SXGenericEffectDelegate;
import com.quaveren.sxedit.delegate.SXTrackAnimationDelegate;
import com.quaveren.sxedit.delegate.SXVideoEffectDelegate;
import com.quaveren.sxedit.types.SXGenericEffectType;
import com.quaveren.sxedit.types.SXKeyframeType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;
import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The five delegate interfaces are met by five parallel method groups with one shape: check the
 * manager handle, call native, wrap a non-zero handle or return null, false or 0.
 */
public class SXRenderTrack extends SXTrack implements SXFilterDelegate, SXAnimationDelegate, SXGenericEffectDelegate, SXTrackAnimationDelegate,
    SXVideoEffectDelegate {

  /**
   * Package-private, so only classes in this package construct it; the arguments go unchanged to
   * SXTrack, and every method here reads the inherited mNativeManager, mOwnType and mTrackID.
   */
  SXRenderTrack(long track, long manager, SXTrackOwnerType ownerType) {
    super(track, manager, ownerType);
  }

  /**
   * The array comes straight from native, which sets its length and layout; callers must handle
   * null, which this method returns when the manager handle is 0.
   */
  public float[] getPosition() {
    if (this.mNativeManager != 0) {
      return nPosition(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return null;
  }

  public void setPosition(float[] point) {
    if (this.mNativeManager != 0) {
      nSetPosition(this.mNativeManager, this.mOwnType.value, this.mTrackID, point);
    }
  }

  public void setOpacity(float opacity) {
    if (this.mNativeManager != 0) {
      nSetOpacity(this.mNativeManager, this.mOwnType.value, this.mTrackID, opacity);
    }
  }

  /**
   * Falls back to 1 rather than 0 when the manager handle is 0, so a track with no manager reads
   * as fully opaque, not invisible.
   */
  public float getOpacity() {
    if (this.mNativeManager != 0) {
      return nOpacity(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 1.f;
  }

  public void setRotation(float rotation) {
    if (this.mNativeManager != 0) {
      nSetRotation(this.mNativeManager, this.mOwnType.value, this.mTrackID, rotation);
    }
  }

  /**
   * A track with no manager reports a rotation of 0, which looks the same as an unrotated track.
   */
  public float getRotation() {
    if (this.mNativeManager != 0) {
      return nRotation(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 0;
  }

  public void setScale(float scaleX, float scaleY) {
    if (this.mNativeManager != 0) {
      nSetScale(this.mNativeManager, this.mOwnType.value, this.mTrackID, scaleX, scaleY);
    }
  }

  /**
   * Like getPosition, the element count is set by native, and null means no manager, not an empty
   * scale.
   */
  public float[] getScale() {
    if (this.mNativeManager != 0) {
      return nScale(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return null;
  }

  /**
   * The transform array is built by native; setTransform forwards a caller array in the same
   * unchecked format.
   */
  public float[] getTransform() {
    if (this.mNativeManager != 0) {
      return nTransform(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return null;
  }

  public void setTransform(float[] transform) {
    if (this.mNativeManager != 0) {
      nSetTransform(this.mNativeManager, this.mOwnType.value, this.mTrackID, transform);
    }
  }

  /**
   * Both arguments are forwarded unchanged; the meaning of coverAll and the unit of margin are
   * defined on the native side.
   */
  public void fitToComposite(boolean coverAll, int margin) {
    if (this.mNativeManager != 0) {
      nFitToComposite(this.mNativeManager, this.mOwnType.value, this.mTrackID, coverAll, margin);
    }
  }

  public void setVerticalFlip(boolean verticalFlip) {
    if (this.mNativeManager != 0) {
      nSetVerticalFlip(this.mNativeManager, this.mOwnType.value, this.mTrackID, verticalFlip);
    }
  }

  /**
   * Reports false both for an unflipped track and for a track with no manager.
   */
  public boolean isVerticalFlip() {
    if (this.mNativeManager != 0) {
      return nVerticalFlip(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return false;
  }

  public void setHorizontalFlip(boolean horizontalFlip) {
    if (this.mNativeManager != 0) {
      nSetHorizontalFlip(this.mNativeManager, this.mOwnType.value, this.mTrackID, horizontalFlip);
    }
  }

  public boolean isHorizontalFlip() {
    if (this.mNativeManager != 0) {
      return nHorizontalFlip(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return false;
  }

  /**
   * The filter path is not checked in Java; only the track-animation and video-effect adders
   * reject a null or empty path before calling native.
   */
  @Override
  public SXFilterEffect addFilter(String filterPath, double duration, int index) {
    if (this.mNativeManager == 0) return null;

    // A handle of 0 signals native failure; any other value is wrapped together with this track's
    // manager handle and ID.
    long effect = nAddFilter(this.mNativeManager, this.mOwnType.value, this.mTrackID, filterPath, duration, index);
    if (effect == 0) {
      return null;
    }
    return new SXFilterEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public SXFilterEffect addFilterByCopy(SXFilterEffect effect, int index) {
    // The effect argument must be non-null, because its native handle is read before any check,
    // and a null effect throws NullPointerException.
    if (this.mNativeManager == 0) return null;

    long nEffect = nAddFilterByCopy(this.mNativeManager, this.mOwnType.value, this.mTrackID, effect.getNativeEffect(), index);
    if (nEffect != 0) {
      return new SXFilterEffect(nEffect, this.mNativeManager, this.mTrackID);
    }
    return null;
  }

  @Override
  public boolean removeFilter(String filterId) {
    // TextUtils.isEmpty turns a null or empty ID into false without calling native, so false
    // covers both a bad ID and a failed removal.
    if (this.mNativeManager == 0 || TextUtils.isEmpty(filterId)) return false;

    return nRemoveFilter(this.mNativeManager, this.mOwnType.value, this.mTrackID, filterId);
  }

  @Override
  public SXFilterEffect getFilter(String filterId) {
    // A missing ID and an unknown ID both give null; only a non-zero native handle yields an
    // effect object.
    if (this.mNativeManager == 0 || TextUtils.isEmpty(filterId)) return null;

    long effect = nGetFilter(this.mNativeManager, this.mOwnType.value, this.mTrackID, filterId);
    if (effect == 0) {
      return null;
    }
    return new SXFilterEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public List<SXFilterEffect> getFilters() {
    // Null is returned both with no manager and with no filters; this method never returns an
    // empty list.
    if (this.mNativeManager == 0) return null;

    long[] ids = nGetFilters(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    if (ids == null || ids.length <= 0) {
      return null;
    }
    // Each call builds fresh wrappers, so two calls give distinct Java objects for the same native
    // filter and == comparisons between them fail. Example: ids {7, 9} become two SXFilterEffect
    // objects, in that order.
    List<SXFilterEffect> effects = new ArrayList<>();
    for(long id : ids) {
      effects.add(new SXFilterEffect(id, this.mNativeManager, this.mTrackID));
    }
    return effects;
  }

  @Override
  public int getNumFilters() {
    // Returns 0 with no manager, which cannot be told apart from a track that has no filters.
    if (this.mNativeManager != 0) {
      return nNumFilters(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 0;
  }

  @Override
  public SXAnimationEffect addAnimation(String animationPath, double duration, int index) {
    if (this.mNativeManager == 0) return null;

    // Same pattern as addFilter; duration and index are forwarded unchanged, so their units and
    // valid range are set natively.
    long effect = nAddAnimation(this.mNativeManager, this.mOwnType.value, this.mTrackID, animationPath, duration, index);
    if (effect == 0) {
      return null;
    }
    return new SXAnimationEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public SXAnimationEffect addAnimationByCopy(SXAnimationEffect effect, int index) {
    if (this.mNativeManager == 0) return null;

    // As with filters, the source effect must be non-null, and a native result of 0 becomes null.
    long nEffect = nAddAnimationByCopy(this.mNativeManager, this.mOwnType.value, this.mTrackID, effect.getNativeEffect(), index);
    if (nEffect != 0) {
      return new SXAnimationEffect(nEffect, this.mNativeManager, this.mTrackID);
    }
    return null;
  }

  @Override
  public boolean removeAnimation(String animationId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(animationId)) return false;

    // Guarded like removeFilter: a null or empty ID returns false before the native call.
    return nRemoveAnimation(this.mNativeManager, this.mOwnType.value, this.mTrackID, animationId);
  }

  @Override
  public SXAnimationEffect getAnimation(String animationId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(animationId)) return null;

    long effect = nGetAnimation(this.mNativeManager, this.mOwnType.value, this.mTrackID, animationId);
    if (effect == 0) {
      return null;
    }
    return new SXAnimationEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public List<SXAnimationEffect> getAnimations() {
    // Mirrors getFilters, with null in place of an empty list.
    if (this.mNativeManager == 0) return null;

    long[] ids = nGetAnimations(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    if (ids == null || ids.length <= 0) {
      return null;
    }
    List<SXAnimationEffect> effects = new ArrayList<>();
    for(long id : ids) {
      effects.add(new SXAnimationEffect(id, this.mNativeManager, this.mTrackID));
    }
    return effects;
  }

  @Override
  public int getNumAnimations() {
    if (this.mNativeManager != 0) {
      return nNumAnimations(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 0;
  }

  @Override
  public SXGenericEffect addGenericEffect(SXGenericEffectType type, double duration, int index) {
    if (this.mNativeManager == 0) return null;

    // Passes the type's value field, not its ordinal as the keyframe methods do for interpolator
    // types; a null type throws NullPointerException.
    long effect = nAddGenericEffect(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, duration, index);
    if (effect == 0) {
      return null;
    }
    return new SXGenericEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public SXGenericEffect addGenericEffectByCopy(SXGenericEffect effect, int index) {
    if (this.mNativeManager == 0) return null;

    // The source effect is dereferenced without a null check, as in the other by-copy adders.
    long nEffect = nAddGenericEffectByCopy(this.mNativeManager, this.mOwnType.value, this.mTrackID, effect.getNativeEffect(), index);
    if (nEffect != 0) {
      return new SXGenericEffect(nEffect, this.mNativeManager, this.mTrackID);
    }
    return null;
  }

  @Override
  public boolean removeGenericEffect(String effectId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(effectId)) return false;

    return nRemoveGenericEffect(this.mNativeManager, this.mOwnType.value, this.mTrackID, effectId);
  }

  @Override
  public SXGenericEffect getGenericEffect(String effectId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(effectId)) return null;
    long effect = nGetGenericEffect(this.mNativeManager, this.mOwnType.value, this.mTrackID, effectId);
    if (effect == 0) {
      return null;
    }
    return new SXGenericEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public List<SXGenericEffect> getGenericEffects() {
    // Returns null for both no manager and no effects, built with the same per-handle wrapping as
    // getFilters.
    if (this.mNativeManager == 0) return null;

    long[] ids = nGetGenericEffects(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    if (ids == null || ids.length <= 0) {
      return null;
    }
    List<SXGenericEffect> effects = new ArrayList<>();
    for(long id : ids) {
      effects.add(new SXGenericEffect(id, this.mNativeManager, this.mTrackID));
    }
    return effects;
  }

  @Override
  public int getNumGenericEffects() {
    if (this.mNativeManager != 0) {
      return nNumGenericEffects(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 0;
  }

  @Override
  public SXTrackAnimationEffect addTrackAnimation(String trackAnimationPath, double duration, int index) {
    // Unlike addFilter and addAnimation, a null or empty path returns null here without reaching
    // native.
    if (this.mNativeManager == 0 || TextUtils.isEmpty(trackAnimationPath)) return null;

    long effect = nAddTrackAnimation(this.mNativeManager, this.mOwnType.value, this.mTrackID, trackAnimationPath, duration, index);
    if (effect == 0) {
      return null;
    }
    return new SXTrackAnimationEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public SXTrackAnimationEffect addTrackAnimationByCopy(SXTrackAnimationEffect effect, int index) {
    if (this.mNativeManager == 0) return null;

    long nEffect = nAddTrackAnimationByCopy(this.mNativeManager, this.mOwnType.value, this.mTrackID, effect.getNativeEffect(), index);
    // The test is inverted compared with addFilterByCopy, but the outcome is the same: 0 gives
    // null and anything else gives a new wrapper.
    if (nEffect == 0) {
      return null;
    }
    return new SXTrackAnimationEffect(nEffect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public boolean removeTrackAnimation(String trackAnimationId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(trackAnimationId)) return false;
    return nRemoveTrackAnimation(this.mNativeManager, this.mOwnType.value, this.mTrackID, trackAnimationId);
  }

  @Override
  public SXTrackAnimationEffect getTrackAnimation(String effectId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(effectId)) return null;
    long effect = nGetTrackAnimation(this.mNativeManager, this.mOwnType.value, this.mTrackID, effectId);
    if (effect == 0) {
      return null;
    }
    return new SXTrackAnimationEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public List<SXTrackAnimationEffect> getTrackAnimations() {
    // Null signals either no manager or no track animations; callers must null-check before
    // iterating.
    if (this.mNativeManager == 0) return null;
    long[] ids = nGetTrackAnimations(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    if (ids == null || ids.length <= 0) {
      return null;
    }
    List<SXTrackAnimationEffect> effects = new ArrayList<>();
    for(long id : ids) {
      effects.add(new SXTrackAnimationEffect(id, this.mNativeManager, this.mTrackID));
    }
    return effects;
  }

  @Override
  public int getNumTrackAnimations() {
    if (this.mNativeManager != 0) {
      return nNumTrackAnimations(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 0;
  }

  @Override
  public SXVideoEffect addVideoEffect(String videoEffectPath, double duration, int index) {
    // Rejects a null or empty path in Java, like addTrackAnimation.
    if (this.mNativeManager == 0 || TextUtils.isEmpty(videoEffectPath)) return null;

    long effect = nAddVideoEffect(this.mNativeManager, this.mOwnType.value, this.mTrackID, videoEffectPath, duration, index);
    if (effect == 0) {
      return null;
    }
    return new SXVideoEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public SXVideoEffect addVideoEffectByCopy(SXVideoEffect effect, int index) {
    if (this.mNativeManager == 0) return null;

    // The source effect must be non-null; its handle is read before the native call.
    long nEffect = nAddVideoEffectByCopy(this.mNativeManager, this.mOwnType.value, this.mTrackID, effect.getNativeEffect(), index);
    if (nEffect == 0) {
      return null;
    }
    return new SXVideoEffect(nEffect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public boolean removeVideoEffect(String videoEffectId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(videoEffectId)) return false;
    return nRemoveVideoEffect(this.mNativeManager, this.mOwnType.value, this.mTrackID, videoEffectId);
  }

  @Override
  public SXVideoEffect getVideoEffect(String videoEffectId) {
    if (this.mNativeManager == 0 || TextUtils.isEmpty(videoEffectId)) return null;

    long effect = nGetVideoEffect(this.mNativeManager, this.mOwnType.value, this.mTrackID, videoEffectId);
    if (effect == 0) {
      return null;
    }
    return new SXVideoEffect(effect, this.mNativeManager, this.mTrackID);
  }

  @Override
  public List<SXVideoEffect> getVideoEffects() {
    if (this.mNativeManager == 0) return null;

    // Each non-zero handle in the native array becomes a new SXVideoEffect tied to this track's
    // manager and ID.
    long[] ids = nGetVideoEffects(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    if (ids == null || ids.length <= 0) {
      return null;
    }
    List<SXVideoEffect> effects = new ArrayList<>();
    for(long id : ids) {
      effects.add(new SXVideoEffect(id, this.mNativeManager, this.mTrackID));
    }
    return effects;
  }

  @Override
  public int getNumVideoEffects() {
    if (this.mNativeManager != 0) {
      return nNumVideoEffects(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 0;
  }

  public boolean setTransition(String transitionPath, double duration) {
    // A null or empty path returns false before native is called; duration is forwarded unchanged.
    if (this.mNativeManager == 0 || TextUtils.isEmpty(transitionPath)) return false;

    return nSetTransition(this.mNativeManager, this.mOwnType.value, this.mTrackID, transitionPath, duration);
  }

  /**
   * Returns nothing, so a failed duration change is not reported to the caller.
   */
  public void setTransitionDuration(double duration) {
    if (this.mNativeManager != 0) {
      nSetTransitionDuration(this.mNativeManager, this.mOwnType.value, this.mTrackID, duration);
    }
  }

  /**
   * Gives 0 with no manager, the same value a zero-length transition would report.
   */
  public double getTransitionDuration() {
    if (this.mNativeManager != 0) {
      return nTransitionDuration(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return 0;
  }

  public void removeTransition() {
    if (this.mNativeManager != 0) {
      nRemoveTransition(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
  }

  public boolean hasTransition() {
    if (this.mNativeManager != 0) {
      return nHasTransition(this.mNativeManager, this.mOwnType.value, this.mTrackID);
    }
    return false;
  }

  /**
   * Unlike the effect getters, the native handle is wrapped without a zero check; null comes back
   * only when the manager handle is 0.
   */
  public SXResource getTransitionResource() {
    if (this.mNativeManager != 0) {
      long res = nTransitionResource(this.mNativeManager, this.mOwnType.value, this.mTrackID);
      return new SXResource(res);
    }
    return null;
  }

  /**
   * Plain mutable holder for one keyframe; getKeyframes passes this class object to nGetKeyframes
   * along with the map to fill.
   */
  public static class SXKeyframeData {
    private SXProgressInterpolatorType interpolatorType;
    private SXShape shape;
    private PointF vec2Value;
    /**
     * Boxed Float, so the value can be null; unboxing a null floatValue into a float throws
     * NullPointerException.
     */
    private Float  floatValue;

    public SXProgressInterpolatorType getInterpolatorType() {
      return interpolatorType;
    }

    public void setInterpolatorType(SXProgressInterpolatorType interpolatorType) {
      this.interpolatorType = interpolatorType;
    }

    public SXShape getShape() {
      return shape;
    }

    public void setShape(SXShape shape) {
      this.shape = shape;
    }

    public PointF getVec2Value() {
      return vec2Value;
    }

    public void setVec2Value(PointF vec2Value) {
      this.vec2Value = vec2Value;
    }

    public Float getFloatValue() {
      return floatValue;
    }

    public void setFloatValue(Float floatValue) {
      this.floatValue = floatValue;
    }
  }

  /**
   * No manager check here or in the other keyframe methods, so the handle goes to native as is.
   * The scalar is packed as a one-element array, so 0.5 becomes {0.5}; interpolatorType must be
   * non-null because its ordinal is read.
   */
  public boolean addKeyframeData(SXKeyframeType type, long timeMill, float data, SXProgressInterpolatorType interpolatorType) {
    // ordinal() sends the constant's position, so reordering SXProgressInterpolatorType constants
    // changes the integers native receives.
    return nAddKeyframeData(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill, new float[]{data}, interpolatorType.ordinal());
  }

  /**
   * The point is packed as {x, y}, so (3, 4) becomes {3, 4}; a null data point throws
   * NullPointerException.
   */
  public boolean addKeyframeData(SXKeyframeType type, long timeMill, PointF data, SXProgressInterpolatorType interpolatorType) {
    return nAddKeyframeData(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill, new float[]{data.x, data.y}, interpolatorType.ordinal());
  }

  public boolean addKeyframeData(SXKeyframeType type, long timeMill, float data, PointF inTangent, PointF outTangent) {
    // Null tangents return false before native; the tangents are packed as {in.x, in.y, out.x,
    // out.y}, so in (0.1, 0.2) and out (0.3, 0.4) become {0.1, 0.2, 0.3, 0.4}.
    if (inTangent == null || outTangent ==null) return false;
    return nAddKeyframePathData(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill, new float[]{data},
        new float[]{inTangent.x, inTangent.y, outTangent.x, outTangent.y});
  }

  public boolean addKeyframeData(SXKeyframeType type, long timeMill, PointF data, PointF inTangent, PointF outTangent) {
    // Only the tangents are null-checked; data is dereferenced directly, so a null point throws
    // NullPointerException.
    if (inTangent == null || outTangent ==null) return false;
    return nAddKeyframePathData(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill, new float[]{data.x, data.y},
        new float[]{inTangent.x, inTangent.y, outTangent.x, outTangent.y});
  }

  /**
   * Addresses the keyframe by type and timeMill and sends a one-element array, matching the scalar
   * adder's layout.
   */
  public boolean setKeyframeData(SXKeyframeType type, long timeMill, float data) {
    return nSetKeyframeData(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill, new float[]{data});
  }

  /**
   * Sends {x, y}, matching the point adder's layout.
   */
  public boolean setKeyframeData(SXKeyframeType type, long timeMill, PointF data) {
    return nSetKeyframeData(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill, new float[]{data.x, data.y});
  }

  public boolean setKeyframeInterpolator(SXKeyframeType type, long timeMill, SXProgressInterpolatorType interpolatorType) {
    // Uses the same ordinal encoding as addKeyframeData, so both methods must agree with the
    // native side's numbering.
    return nSetKeyframeInterpolator(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill, interpolatorType.ordinal());
  }

  public boolean setKeyframeInterpolator(SXKeyframeType type, long timeMill, PointF inTangent, PointF outTangent) {
    // Null tangents return false; the four floats use the same in-then-out order as the path
    // adders.
    if (inTangent == null || outTangent ==null) return false;
    return nSetKeyframePathInterpolator(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill,
        new float[]{inTangent.x, inTangent.y, outTangent.x, outTangent.y});
  }

  /**
   * The native result must be exactly three floats, with the ratio first; a null array or any
   * other length returns 0. Example: for {0.5, 0.2, 0.8} the method returns 0.5 and fills a[0] with
   * 0.2 and b[0] with 0.8; either may be null to skip it.
   */
  public float getKeyframeInterpolateRatio(SXKeyframeType type, long timeMill, float[] a, float[] b) {
    float[] ret = nGetKeyframeInterpolateRatio(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill);
    if (ret == null) return 0;
    if (ret.length != 3) return 0;
    if (a != null) { a[0] = ret[1]; }
    if (b != null) { b[0] = ret[2]; }
    return ret[0];
  }

  /**
   * Uses the same native call as the float[] overload but accepts only a five-float result: ratio,
   * then a.x, a.y, b.x, b.y. Example: {0.5, 0.1, 0.2, 0.3, 0.4} returns 0.5 with a = (0.1, 0.2)
   * and b = (0.3, 0.4). A three-float result makes this overload return 0 and leave a and b
   * unchanged, just as a five-float result does for the other overload.
   */
  public float getKeyframeInterpolateRatio(SXKeyframeType type, long timeMill, PointF a, PointF b) {
    float[] ret = nGetKeyframeInterpolateRatio(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill);
    if (ret == null) return 0;
    if (ret.length != 5) return 0;
    if (a != null) { a.x = ret[1]; a.y = ret[2]; }
    if (b != null) { b.x = ret[3]; b.y = ret[4]; }
    return ret[0];
  }

  /**
   * Returns nothing, so removing a keyframe that does not exist gives no feedback.
   */
  public void removeKeyframeData(SXKeyframeType type, long timeMill) {
    nRemoveKeyframeData(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, timeMill);
  }

  /**
   * Also used by getKeyframes to decide whether to call native and to size the map.
   */
  public int getKeyframeSize(SXKeyframeType type) {
    return nGetKeyframeSize(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value);
  }

  public void clearKeyframes(SXKeyframeType type) {
    nClearKeyframes(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value);
  }

  /**
   * Returns null, never an empty map, when there are no keyframes. A negative count from native
   * makes the HashMap constructor throw IllegalArgumentException.
   */
  public Map<Long, SXKeyframeData> getKeyframes(SXKeyframeType type) {
    int keyframeSize = getKeyframeSize(type);
    if (keyframeSize == 0) return null;
    HashMap<Long, SXKeyframeData> ret = new HashMap<>(keyframeSize);
    // nGetKeyframes returns nothing, so the result is whatever entries native puts into ret, keyed
    // by Long.
    nGetKeyframes(this.mNativeManager, this.mOwnType.value, this.mTrackID, type.value, ret, SXKeyframeData.class);
    return ret;
  }

  /**
   * These keyframe natives are private, whereas the transition natives below are package-visible
   * statics that other classes in the package can call directly.
   */
  private native static  boolean  nAddKeyframeData(long nativeManager, int ownType, String trackId, int keyframeType, long timeMill, float[] data, int interpolatorType);
  private native static  boolean  nAddKeyframePathData(long nativeManager, int ownType, String trackId, int keyframeType,
                                                      long timeMill, float[] data, float[] tangents);
  private native static  boolean  nSetKeyframeData(long nativeManager, int ownType, String trackId, int keyframeType, long timeMill, float[] data);
  private native static  boolean  nSetKeyframeInterpolator(long nativeManager, int ownType, String trackId, int keyframeType, long timeMill, int interpolatorType);
  private native static  boolean  nSetKeyframePathInterpolator(long nativeManager, int ownType, String trackId, int keyframeType,
                                                               long timeMill, float[] tangents);
  /**
   * Returns a variable-length array; its length decides which getKeyframeInterpolateRatio overload
   * accepts it.
   */
  private native static  float[]  nGetKeyframeInterpolateRatio(long nativeManager, int ownType, String trackId, int keyframeType, long timeMill);
  private native static  void     nRemoveKeyframeData(long nativeManager, int ownType, String trackId, int keyframeType, long timeMill);
  private native static  int      nGetKeyframeSize(long nativeManager, int ownType, String trackId, int keyframeType);
  private native static  void     nClearKeyframes(long nativeManager, int ownType, String trackId, int keyframeType);
  /**
   * Fills the given map in place and is handed SXKeyframeData.class.
   */
  private native static  void     nGetKeyframes(long nativeManager, int ownType, String trackId, int keyframeType, HashMap<Long, SXKeyframeData> keyframes, Class<SXKeyframeData> keyframeClass);

  static native boolean nSetTransition(long nativeManager, int ownType, String trackId, String transitionPath, double duration);
  static native boolean nHasTransition(long nativeManager, int ownType, String trackId);
  static native void    nSetTransitionDuration(long nativeManager, int ownType, String trackId, double duration);
  static native double  nTransitionDuration(long nativeManager, int ownType, String trackId);
  static native void    nRemoveTransition(long nativeManager, int ownType, String trackId);
  /**
   * Returns a raw handle that getTransitionResource wraps in an SXResource without checking it.
   */
  static native long    nTransitionResource(long nativeManager, int ownType, String trackId);
}
