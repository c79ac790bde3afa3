/*
 * Extends a timed item card that sets its own orientation on the board when built and stores each
 * turn's result code from tag 501.
 */
package unnamed;

final class ResponseHolder extends TimedItemCard {
    Integer resultCode;

    ResponseHolder(TlvSet data, GameRoom room, Board board) {
        super(data, board);
        board.setOrientation(this, false);
    }

    final void readTurn(TlvSet response) {
        super.readTurn(response);
        resultCode = new Integer(response.getInt(501));
    }
}
