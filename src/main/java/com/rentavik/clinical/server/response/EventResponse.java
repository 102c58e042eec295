/*
 * BasicResponse that the retry queue replays for its type 1, 3, 4 and 5 rows, adding score, answer
 * and option fields; notifyDBListeners starts true.
 */
package com.rentavik.clinical.server.response;

import com.rentavik.clinical.models.Question;

import java.util.ArrayList;

public class EventResponse extends BasicResponse {

	public String optionDump;

	public boolean isSolved;

	public boolean notifyDBListeners = true;

	public int totalScore;

	public int noOfThank;

	public int possibleScore;

	public ArrayList<Question> questionAndAnswer;

	public ArrayList<String> userAnswers;

	public int answerNo;
}
