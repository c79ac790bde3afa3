package unnamed;

/**
 * Holds the response code read from key 501 after the inherited pairs.
 */
final class ResponseHolder extends TimedItemCard {
    Integer resultCode;

    ResponseHolder(TlvSet request, GameRoom room, Board board) {
        super(request, board);
        board.setOrientation(this, false);
    }

    final void readPairs(TlvSet response) {
        super.readPairs(response);
        resultCode = new Integer(response.getInt(501));
    }
}
