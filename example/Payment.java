// A point-of-sale program's part: open the terminal's line, run one payment session, release the line.
import com.telvozo.pos.payment.TPE;

public class Payment {

	public static void main(String[] args) throws InterruptedException {
		TPE tpe = new TPE("COM3");
		tpe.writeMessage();
		tpe.close();
	}
}
