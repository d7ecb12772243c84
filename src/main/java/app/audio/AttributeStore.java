package app.audio;

import java.util.EnumMap;

/**
 * The results of a composed analysis, one per analysis type.
 */
public class AttributeStore extends EnumMap<AnalysisManager.AnalysisType, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Keys are limited to AnalysisType values and iterate in declaration order.
     */
    public AttributeStore() {
        super(AnalysisManager.AnalysisType.class);
    }
}
