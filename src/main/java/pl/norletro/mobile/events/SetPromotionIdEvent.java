/*
 * Carries a promotion id as a boxed Long, so it can be null and callers must check before
 * unboxing.
 */
package pl.norletro.mobile.events;

public class SetPromotionIdEvent {

    private Long promotionId;

    public SetPromotionIdEvent(Long promotionId) {
        this.promotionId = promotionId;
    }

    public Long getPromotionId() {
        return promotionId;
    }
}
