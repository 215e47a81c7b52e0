package events

/**
 * Posted on the deal's bus when a deal closes and a new one is laid out.
 */
class FinishDeal
