/*
 * A Swing typing game in which words from words.txt fall down a panel and the player types them
 * into a text field to remove them. A typed miss, or a word passing the bottom, costs a life. The
 * outer frame's fields are shared state: the field's listener only queues matched words and sets
 * flags, and a background WordThread, ticking every 100 ms, spawns, drops and removes words,
 * applies items and slows the pace. The first entry typed becomes the player name. At zero life
 * the thread clears the board and appends name and score to score.txt.
 */
package final_project;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Game extends JFrame{
	private boolean item_slow = false;
	private boolean item_pause = false;
	private boolean game_run = true;
	private int life = 10;
	private int score = 0;
	/**
	 * remove and removeWd are a hand-off: the input listener appends matched words and sets the
	 * flag, and the word thread drains them in removeWord.
	 */
	private boolean remove = false;
	private int removeI;
	private Vector<Word> removeWd = new Vector<Word>();
	private boolean stopFlag = false;
	private int time = 0;
	private String name;
	private boolean namein = false;
	/**
	 * wd and lb are parallel: index i of each is the same falling word and its label, so every add
	 * or removal must touch both at the same index.
	 */
	private Vector<Word> wd = new Vector<Word>();
	private Vector<JLabel> lb = new Vector<JLabel>();
	private JLabel scoreLabel;
	private JLabel lifeLabel;
			
	public Game(){
		setTitle("Typing Practice Game");
		setSize(1000,600);
		MyPanel mp = new MyPanel();
		mp.setBackground(Color.BLACK);
		setContentPane(mp);
		setVisible(true);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
	}
	/**
	 * Called on a typed miss and when a word passes the bottom; life stops at 0, and the run loop
	 * ends at its next check.
	 */
	public void loseLife(){
		if(life>0){
			life--;
			lifeLabel.setText("Life: "+Integer.toString(life));
		}
		if(life==0){
			game_run = false;
		}
	}
	
	class MyPanel extends JPanel{
		public MyPanel(){
			setLayout(null);
			// TextInput adds its field to this panel in its own constructor, so the reference need
			// not be kept.
			TextInput input = new TextInput();
			scoreBoard();
			lifeBoard();
			GamePanel gp = new GamePanel();
			gp.setBounds(0,0,1000,500);
			add(gp);
		}
		public void scoreBoard(){
			scoreLabel = new JLabel("Score: "+Integer.toString(score));
			scoreLabel.setBounds(800,500,100,40);
			scoreLabel.setForeground(Color.WHITE);
			add(scoreLabel);
		}
		public void lifeBoard(){
			lifeLabel = new JLabel("Life: "+Integer.toString(life));
			lifeLabel.setBounds(100,500,100,40);
			lifeLabel.setForeground(Color.WHITE);
			add(lifeLabel);
		}
		class TextInput{
			private JTextField tf = new JTextField();
			private String input_word;
			public TextInput(){
				tf.setBounds(300,500,400,40);
				add(tf);
				tf.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						input_word = tf.getText();
						// Later entries count only while running and not paused, so typing during
						// a pause costs no life.
						if(!namein){
							name = input_word;
							namein = true;
						}else if(!stopFlag&&game_run){
							find_word(input_word);
						}
						tf.setText("");
					}
				});
			}
			/**
			 * Only the first equal word is queued, so with duplicates on screen one entry removes
			 * one of them; no match costs one life.
			 */
			public void find_word(String iw){
				for(int i=0;i<wd.size();i++){
					if(iw.equals(wd.get(i).getWord())){
						if(wd.get(i).getItem()==1){
							item_slow = true;
						}else if(wd.get(i).getItem()==2){
							item_pause = true;
						}
						removeWd.add(wd.get(i));
						remove = true;
						return;
					}
				}
				loseLife();
			}	
		}
	}
	class GamePanel extends JPanel{
		WordThread wordth = new WordThread();
		
		public GamePanel(){
			setLayout(null);
			wordth.start();
			setFocusable(true);
			requestFocus();
			this.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Escape toggles: the first press sets stopFlag so the thread blocks in
					// waitFlag on its next tick, and the second clears it and notifies.
					if(e.getKeyCode()==KeyEvent.VK_ESCAPE){
						if(!stopFlag){
							wordth.stopWordTh();
						}else{
							wordth.wakeUp();
						}
					}
				}
			});
		}
		
		class WordThread extends Thread{
			private int drop = 0;
			private int make = 0;
			/**
			 * Intervals are in ticks: at 100 ms per tick, words start moving every 3 ticks and a
			 * new one appears every 30.
			 */
			private int drop_interver = 3;
			private int make_interver = 30;
			private int slow = 0;
			private int slow_interver = 100;
			private int slow_speed = 2;
			private int pause = 0;
			private int pause_time = 50;
			@Override
			public void run() {
				while(game_run){
					// While a pause item is active the counters freeze, so nothing spawns or
					// moves.
					if(!item_pause){
						drop++;
						make++;
					}
					try {
						sleep(100);
						if(stopFlag){
							waitFlag();
						}	
						makeword();
						dropword();
						if(remove){
							removeWord();
						}	
						useItem();	
						difficulty();					
						repaint();						
					}catch(InterruptedException e){
					}
				}
				gameOver();
				insert_data();
			}
			public void gameOver(){
				// Taking index 0 each time keeps wd and lb aligned while emptying both.
				while(lb.size()!=0){
					GamePanel.this.remove(lb.get(0));
					wd.remove(0);
					lb.remove(0);
				}
				JLabel gameEnd = new JLabel("GAME OVER");
				gameEnd.setBounds(450,100,100,40);
				GamePanel.this.add(gameEnd);
				GamePanel.this.repaint();
			}
			public void insert_data(){
				try {
					// Append mode, so each game adds two lines, name then score.
					BufferedWriter bw = new BufferedWriter(new FileWriter("score.txt",true));
					PrintWriter pw = new PrintWriter(bw, true);
					pw.write(name + "\n");
					pw.write(Integer.toString(score)+"\n");
					pw.flush();
					pw.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			public void difficulty(){
				// time counts 0 to 300, so every 301 ticks both intervals grow, e.g. drop 3 to 4
				// and make 30 to 33, making words move and appear less often.
				if(time==300){
					drop_interver+=1;
					make_interver+=3;
					time = 0;
				}else{
					time++;
				}
			}
			public void makeword(){
				if(make==make_interver){
					Word nwd = new Word();
	      	        JLabel label = new JLabel(nwd.getWord());
	      	        if(nwd.getItem()==1){
	      	        	label.setForeground(Color.RED);
	      	        }else if(nwd.getItem()==2){
	      	        	label.setForeground(Color.BLUE);
	      	        }
	        		label.setSize(150,40);	      	        
	      	        label.setLocation(nwd.getPoint());    	        
	      	        add(label);
	      	        lb.add(label);
	      	        wd.add(nwd); 
	      	        make=0;
				}
			}
			public void dropword(){
				// A plain word moves 3 px per drop, so it passes y=500 on its 167th drop.
				if(drop==drop_interver){
					for(int i=0;i<wd.size();i++){
						wd.get(i).drop();
						if(wd.get(i).getPoint().y>500){
							GamePanel.this.remove(lb.get(i));
			      	        wd.remove(i);
			      	        lb.remove(i);
			      	        loseLife();
			      	        // Stepping back after a removal keeps the shifted next word from being
			      	        // skipped.
			      	        i--;
			      	    }else{
			      	    	lb.get(i).setLocation(wd.get(i).getPoint());
			      	    }
					}
					drop=0;
				}
			}
			public void removeWord(){
		        remove = false;
				while(removeWd.size()!=0){
					// Word does not override equals, so indexOf matches the exact queued object;
					// -1 means it already fell off and is skipped.
					removeI = wd.indexOf(removeWd.remove(0));
					if(removeI<0) continue;
					GamePanel.this.remove(lb.get(removeI));
			        wd.remove(removeI);
			        lb.remove(removeI);
			        score += 10;
		      	    scoreLabel.setText("Score: " + Integer.toString(score));
				}
	      	    GamePanel.this.repaint();
			}
			public void useItem(){
				// Slow item: the first tick doubles the drop interval (3 to 6), and after 100 more
				// ticks it is halved back and drop restarts from 0.
				if(item_slow){
					if(slow==0){
						drop_interver *= slow_speed;
						slow++;
					}else if(slow==slow_interver){
						slow = 0;
						drop = 0;
						drop_interver /= slow_speed;
						item_slow = false;
					}else{
						slow++;
					}
				}
				if(item_pause){
					// A pause item lasts 51 ticks before counting resumes.
					if(pause==pause_time){
						item_pause = false;
						pause = 0;
					}else{
						pause++;
					}
				}
			}
			public void stopWordTh(){
				stopFlag = true;
			}
			/**
			 * Both waitFlag and wakeUp lock this thread object, as wait and notify need its
			 * monitor.
			 */
			public synchronized void waitFlag(){
				try{
					wait();
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			public synchronized void wakeUp(){
				stopFlag = false;
				notify();
			}
		}
	}
	class Word{
		private String word;
		private Point point = new Point();
		private int item;
		private int speed;
		public Word(){
			  point.y = 0;
			  // x falls in 0 to 849, so a 150 px label stays inside the 1000 px panel.
			  point.x = (int)(Math.random()*850);
			  // About 5% of words are item 1 (shown red, slowing drops), 5% item 2 (blue,
			  // pausing), the rest plain.
			  int n = (int)(Math.random()*100);
			  if(n<5) item = 1;
			  else if(n<10 && n>=5) item = 2;
			  else item = 0;
			  n = (int)(Math.random()*100);
			  if(n<5) speed = 2;//떨어지는 속도가 두배
			  else speed = 1;
			 
			  try {
			    FileReader fin = new FileReader("words.txt");
			    BufferedReader bf = new BufferedReader(fin);
			    try {
			    	// Reads a random 1 to 25143 lines from a freshly opened file and keeps the
			    	// last; a shorter file leaves word null.
			    	int num = (int)(Math.random()*25143)+1;
			    	for(int i=0;i<num;i++){
			    		word = bf.readLine();
			    	}	    	
					bf.close();
			    } catch (IOException e) {
					System.out.println("내용이 없습니다.");
				}
			  }catch(FileNotFoundException e){
			    System.out.println("파일이 없습니다.");
			  }
		}
		public String getWord(){ return word; }
		public Point getPoint(){ return point; }
		/**
		 * Each drop moves the word 3 px, or 6 px for double speed.
		 */
		public void drop(){point.y=point.y+3*speed;}
		public int getItem(){ return item; }
	}

	public static void main(String[] args){
		Game g = new Game();
	}
}
