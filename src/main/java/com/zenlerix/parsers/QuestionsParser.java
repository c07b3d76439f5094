package com.zenlerix.parsers;

import android.content.Context;

import com.zenlerix.models.Answer;
import com.zenlerix.models.Question;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the question bank shipped in assets/questions.json into the given list.
 * The file holds {"questions": [{"text", "image", "difficulty", "answers": [{"text", "correct"}]}]};
 * a missing "image" means no picture.
 */
public class QuestionsParser {

    private static final String FILE_NAME = "questions.json";

    private Context context;
    private ArrayList<Question> questions;

    public QuestionsParser(Context context, ArrayList<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    /**
     * Replaces the list's content with the questions of the file, in file order.
     */
    public void loadQuestions() throws Exception {
        // getJSONArray throws when "questions" is missing, before the list is touched.
        JSONArray items = new JSONObject(readAsset()).getJSONArray("questions");
        // Parsing fails with an exception on the first entry lacking "text", "difficulty",
        // "answers" or an answer's "correct". Entries read before it stay in the list.
        questions.clear();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray answerItems = item.getJSONArray("answers");
            ArrayList<Answer> answers = new ArrayList<>();
            for (int j = 0; j < answerItems.length(); j++) {
                JSONObject answer = answerItems.getJSONObject(j);
                answers.add(new Answer(answer.getString("text"), answer.getBoolean("correct")));
            }
            // optString turns a missing "image" into "", which the controllers treat as no
            // picture.
            questions.add(new Question(item.getString("text"), item.optString("image", ""), item.getInt("difficulty"), answers));
        }
    }

    private String readAsset() throws Exception {
        InputStream in = context.getAssets().open(FILE_NAME);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The whole file is read into memory before decoding, so a multibyte character split
            // across buffer reads still decodes right.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // The asset stream is closed even when reading fails.
            in.close();
        }
    }
}
