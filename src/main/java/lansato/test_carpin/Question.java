package lansato.test_carpin;

/**
 * One question of the asset, its text and three answers still encrypted; respuestaA is always the
 * right one.
 */
public class Question {
    private final String pregunta;
    private final String respuestaA;
    private final String respuestaB;
    private final String respuestaC;

    /**
     * Values are kept as given, still Base64 ciphertext. Nothing is checked; decrypting is left to
     * the screens.
     */
    public Question(String pregunta, String respuestaA, String respuestaB, String respuestaC) {
        this.pregunta = pregunta;
        this.respuestaA = respuestaA;
        this.respuestaB = respuestaB;
        this.respuestaC = respuestaC;
    }

    public String getQuestion() {
        return pregunta;
    }

    public String getAnswerA() {
        return respuestaA;
    }

    public String getAnswerB() {
        return respuestaB;
    }

    public String getAnswerC() {
        return respuestaC;
    }
}
