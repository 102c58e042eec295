/*
 * A callback that receives a question, the answer given and whether that answer was correct.
 */
package com.rentavik.clinical.interfaces;

import com.rentavik.clinical.models.Question;

public interface HandleUserScoring {
    void userScore(Question question, String answer, boolean correct);
}
