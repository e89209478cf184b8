/*
 * Splits trimmed text into words at spaces, one per call, and returns null after the last word.
 */
package unnamed;

public final class WordTokenizer {
    public String text;
    private int position;
    private boolean finished = false;

    public WordTokenizer(String text) {
        this.text = text.trim();
    }

    public final String nextToken() {
        if (this.finished) {
            return null;
        } else {
            int spaceIndex;
            // Runs of spaces are skipped, so "a  b" gives "a", then "b", then null.
            while ((spaceIndex = this.text.indexOf(' ', this.position)) == this.position) {
                ++this.position;
            }

            if (spaceIndex > -1) {
                String token = this.text.substring(this.position, spaceIndex);
                this.position = spaceIndex + 1;
                return token;
            } else {
                // The rest of the text is returned as the final token.
                this.finished = true;
                return this.text.substring(this.position);
            }
        }
    }
}
